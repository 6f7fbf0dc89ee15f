/*
 * Represents one feed entry with a title, message, type, creation date, optional image URL and
 * destination id, and a "new" flag. toJson and the JSONObject constructor use the same keys and
 * the same date pattern, storing the type as its integer, so an item can be saved and rebuilt.
 * getDateAndTimeSinceCreationString turns dateCreated into relative text using string resources
 * from OffpeakApplication and the current LanguageAssistant language. Some constructors set
 * dateToShow and timeToShow instead of dateCreated. Reading a lateinit field that the chosen
 * constructor left unset throws UninitializedPropertyAccessException, so toJson and the
 * relative-time method need dateCreated to have been set.
 */
package com.ixvero.android.Models

import com.ixvero.android.MPView.LanguageAssistant
import com.ixvero.android.R
import com.ixvero.android.activity.OffpeakApplication
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

class FeedItem : Serializable {
    var imageUrl: String? = null
    lateinit var title: String
    lateinit var message: String
    var destinationId: String? = null
    /**
     * These JvmNames make Java see getIsNew/setIsNew instead of Kotlin's default isNew/setNew
     * accessors.
     */
    @get:JvmName("getIsNew")
    @set:JvmName("setIsNew")
    var isNew = true
    lateinit var dateCreated: Date
    /**
     * The pattern keeps only minutes, so a round trip through JSON drops seconds: a creation time
     * of 14:05:37 is stored as "14 05" and read back as 14:05:00.
     */
    private val dateFormatString = "dd MM yyyy HH mm"
    lateinit var dateToShow: String
    lateinit var timeToShow: String
    lateinit var type: Type

    /**
     * typeInt is the value written to JSON and read back through getTypeByInt.
     */
    enum class Type private constructor(val typeInt: Int) {
        general(0),
        userGeneral(1),
        appUpdate(2),
        booking(3),
        voucher(4),
        bookingReminder(5),
        voucherReminder(6),
        restaurant(7),
        userRestaurant(8);

        companion object {
            /**
             * Any unknown integer falls back to general, so 9 or -1 both give general.
             */
            fun getTypeByInt(typeInt: Int): Type {
                return when (typeInt) {
                    0 -> general
                    1 -> userGeneral
                    2 -> appUpdate
                    3 -> booking
                    4 -> voucher
                    5 -> bookingReminder
                    6 -> voucherReminder
                    7 -> restaurant
                    8 -> userRestaurant
                    else -> general
                }
            }
        }

    }

    constructor()

    constructor(title: String, message: String, type: Type, dateCreated: Date) {
        this.title = title
        this.message = message
        this.type = type
        this.dateCreated = dateCreated
    }

    constructor(title: String, message: String, type: Type, dateCreated: Date, imageUrl: String?, destinationId: String?, isNew: Boolean) {
        this.title = title
        this.message = message
        this.type = type
        this.dateCreated = dateCreated
        this.imageUrl = imageUrl
        this.destinationId = destinationId
        this.isNew = isNew
    }

    /**
     * This constructor and the next one leave dateCreated unset, so such items cannot be
     * serialised or aged.
     */
    constructor(title: String, message: String, type: Type, dateToShow: String, imageUrl: String?, destinationId: String?) {
        this.title = title
        this.message = message
        this.type = type
        this.dateToShow = dateToShow
        this.imageUrl = imageUrl
        this.destinationId = destinationId
    }

    constructor(title: String, message: String, type: Type, dateToShow: String, timeToShow: String, imageUrl: String?, destinationId: String?) {
        this.imageUrl = imageUrl
        this.destinationId = destinationId
        this.title = title
        this.message = message
        this.type = type
        this.dateToShow = dateToShow
        this.timeToShow = timeToShow
    }

    /**
     * The keys title, message, type, dateCreated and isNew are required, and a missing one throws
     * JSONException. A date that doesn't match dateFormatString throws ParseException. imageUrl
     * and destinationId stay null when absent.
     */
    @Throws(ParseException::class, JSONException::class)
    constructor(json: JSONObject) {
        title = json.getString("title")
        message = json.getString("message")
        type = FeedItem.Type.getTypeByInt(json.getInt("type"))
        val format = SimpleDateFormat(dateFormatString)
        dateCreated = format.parse(json.getString("dateCreated"))
        if (json.has("imageUrl") && json.getString("imageUrl") != null) {
            imageUrl = json.getString("imageUrl")
        }
        if (json.has("destinationId") && json.getString("destinationId") != null) {
            destinationId = json.getString("destinationId")
        }
        isNew = json.getBoolean("isNew")
    }

    fun setTypeByInt(typeInt: Int) {
        this.type = FeedItem.Type.getTypeByInt(typeInt)
    }

    /**
     * Durations are truncated toward zero. 90 seconds gives 1 minute, so the result is "just now".
     * 3 minutes uses the minutes string. 90 minutes gives 1 hour. 30 hours gives 1 day, so the
     * result is "yesterday". 3 days uses the formatted date. A dateCreated in the future makes the
     * minutes negative, which also gives "just now".
     */
    fun getDateAndTimeSinceCreationString(): String {
        val now = Date()
        val timeSince = now.time - dateCreated.time
        val daysSince = TimeUnit.MILLISECONDS.toDays(timeSince).toInt()
        if (daysSince < 1) {
            // Less than a day ago
            val hoursSince = TimeUnit.MILLISECONDS.toHours(timeSince).toInt()
            if (hoursSince >= 1) {
                // It happened between 1 and 23 hours ago, so just say hours ago.
                // E.g. "5 hours ago".
                return String.format(OffpeakApplication.getContext().getString(R.string.title_feed_hours_ago), hoursSince.toString())
            } else {
                // It happened less than an hour ago: "Just now" within a minute, otherwise minutes ago.
                val minutesSince = TimeUnit.MILLISECONDS.toMinutes(timeSince).toInt()
                if (minutesSince <= 1) {
                    return OffpeakApplication.getContext().getString(R.string.title_just_now)
                }
                return String.format(OffpeakApplication.getContext().getString(R.string.title_feed_minutes_ago), minutesSince.toString())
            }
        }
        // With no locale passed, SimpleDateFormat uses the device's default locale for month
        // names.
        val dateCreatedFormat = SimpleDateFormat("dd MMM")
        var forDate: String = dateCreatedFormat.format(dateCreated)
        val languageAssistant = LanguageAssistant.sharedInstance()

        if (languageAssistant.getLanguage() === LanguageAssistant.Language.CHINESE) {
            dateCreatedFormat.applyPattern("dd 日 MMM")
            forDate = dateCreatedFormat.format(dateCreated)
        }
        // More than a day ago
        if (daysSince < 2) {
            // It happened yesterday, so say "Yesterday"
            // E.g. "Yesterday, 21:57"
            forDate = OffpeakApplication.getContext().getString(R.string.title_yesterday)
        }

        // The formatter is reused with a 24-hour pattern, so the time part is always HH:mm,
        // whatever the date part was.
        dateCreatedFormat.applyPattern("HH:mm")
        val forTime = dateCreatedFormat.format(dateCreated)
        return String.format(OffpeakApplication.getContext().getString(R.string.feed_time_and_date_created_passed_time, forDate, forTime))

    }

    /**
     * Writes the same keys the JSON constructor reads. Null imageUrl and destinationId are left
     * out, which matches the constructor's has() checks. dateToShow and timeToShow are not saved.
     */
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("title", title)
        json.put("message", message)
        json.put("type", type.typeInt)
        val format = SimpleDateFormat(dateFormatString)
        json.put("dateCreated", format.format(dateCreated))
        if (imageUrl != null) {
            json.put("imageUrl", imageUrl)
        }
        if (destinationId != null) {
            json.put("destinationId", destinationId)
        }
        json.put("isNew", isNew)
        return json
    }
}
