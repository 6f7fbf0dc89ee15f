/*
 * Parses an OpenStreetMap-style opening hours string and reports whether a place is open now, plus
 * one display line per weekday and public holidays. The constructor splits the string into Rule
 * objects, and each Rule feeds the same text to a day part, a time part and a quoted-note part.
 * The status getter checks yesterday's hours that run past midnight first, then today's (or the PH
 * rule on a holiday). constructOSMHourString fills openingHourString and picks the day to
 * highlight. Both status and constructOSMHourString write openingHourString.additionalInfo, so
 * they can be called in either order.
 */
package com.ixvero.android.Models

import com.ixvero.android.R
import com.ixvero.android.activity.OffpeakApplication
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/*
Parser for OpenStreetMap opening hours tag

Example:
Mo 15:30-00:30,02:00-05:00"; Tu,Th "10:00-02:00,06:00-09:00"; We 11:30-15:00,15:30-00:00"; Fr "10:00-02:00,13:00-14:00,15:00-00:30,16:00-02:00"; Sa 10:30-02:00"; Su 10:00-02:00"
https://wiki.openstreetmap.org/wiki/Key:opening_hours
*/

class OSMHoursParser (osmString: String, private val isHoliday: Boolean) {

    /**
     * Pattern for displayed times: with Locale.ENGLISH, 15:30 formats as "3:30PM".
     */
    companion object {
        // CONSTANTS
        private const val format = "h:mma"
    }

    // MEMBERS
    private val simpleDateFormat = SimpleDateFormat(format, Locale.ENGLISH)
    /**
     * Holds the rules in the same order as the input. Order matters, because a later rule for the
     * same day overrides an earlier one.
     */
    private var rules = ArrayList<Rule>()

    /**
     * Stays at its defaults until constructOSMHourString runs, except additionalInfo, which
     * reading status also sets.
     */
    val openingHourString = OpeningHourString()
    /**
     * Recomputed on each read from the current clock; nothing is cached.
     */
    val status: OpeningStatus
        get() {
            // Get Additional Info String
            getAdditionalInfoString()?.let { openingHourString.additionalInfo = it }

            // Get Yesterday Information
            val yesterdayTimeComponent = timeComponentForDay(DayOfWeek.yesterday())
            // Hours that run past midnight from yesterday take precedence over today's rule,
            // unless today is a public holiday with a PH rule.
            if (yesterdayTimeComponent != null && !(isHoliday && isContainsPublicHolidayRule())) {
                // Only OPEN or CLOSINGSOON from yesterday's overnight tail wins. OPENINGSOON or
                // CLOSED falls through to today's rule.
                if (yesterdayTimeComponent.nextDayStatus == OpeningStatus.CLOSINGSOON || yesterdayTimeComponent.nextDayStatus == OpeningStatus.OPEN) {
                    return yesterdayTimeComponent.nextDayStatus
                }
            }

            // Give Todays Information
            val todayTimeComponent = timeComponentForDay(if (isHoliday && isContainsPublicHolidayRule()) DayOfWeek.PublicHolidays else DayOfWeek.today())
            // Every Rule builds a TimeComponent, so a null here means no rule lists the day, which
            // yields CLOSED.
            todayTimeComponent?.let { return it.status }

            // Unknown Status
            return OpeningStatus.CLOSED
        }

    init {
        rules = ruleArrayFrom(osmString)
    }

    // METHODS
    private fun timeComponentForDay(dayOfWeek: DayOfWeek): TimeComponent? {
        // The last rule listing the day wins, overriding earlier rules for the same day.
        for (rule in rules.asReversed()) {
            rule.dayComponent?.let {
                if(it.contains(dayOfWeek)) {
                    // A matching rule is returned even if its time part is empty (a quoted rule),
                    // which then reports CLOSED and displays as closed.
                    return rule.timeComponent
                }
            }
        }
        return null
    }

    /**
     * Same test as the yesterday check in status, but without the holiday exception;
     * constructOSMHourString applies that separately.
     */
    private fun getIsStillWithinYesterdayOperatingHours() : Boolean {
        timeComponentForDay(DayOfWeek.yesterday())?.let {
            return it.nextDayStatus == OpeningStatus.OPEN || it.nextDayStatus == OpeningStatus.CLOSINGSOON
        }
        return false
    }

    /**
     * True if any rule, in any position, lists PH.
     */
    private fun isContainsPublicHolidayRule() : Boolean {
        for (rule in rules) {
            rule.dayComponent?.let {
                if (it.contains(DayOfWeek.PublicHolidays)) {
                    return true
                }
            }
        }

        return false
    }

    private fun getAdditionalInfoString() : String? {
        // Only the last rule's note is used. rules is never empty, because splitting even an empty
        // string yields one element, so last() does not throw.
        val rule = rules.last()
        rule.additionalInfoComponent?.let {
            return it.string
        }
        return null
    }

    /**
     * The separator is exactly a semicolon followed by one space. "Mo-Fr 09:00-17:00; Sa
     * 10:00-14:00" gives two rules, while "Mo 10:00-12:00;Tu 10:00-12:00" stays one rule.
     */
    private fun ruleArrayFrom(string: String): ArrayList<Rule> =
        string.split("; ".toRegex()).map { Rule(it) }.toCollection(ArrayList())

    /**
     * Works out which day's row is current before filling the rows, because the highlight depends
     * on it.
     */
    fun constructOSMHourString() {
        // Construct String array
        var todayDay = DayOfWeek.today()
        if (isHoliday && isContainsPublicHolidayRule()) {
            todayDay = DayOfWeek.PublicHolidays
        }
        // While yesterday's hours past midnight are still running, yesterday's row is highlighted,
        // since its hours are the ones in effect. A PH day keeps its own highlight.
        if (getIsStillWithinYesterdayOperatingHours() && todayDay != DayOfWeek.PublicHolidays) {
            todayDay = DayOfWeek.yesterday()
        }

        for (day in DayOfWeek.all) {
            val dayAbbreviation = day.displayString

            var timeComponentString: String? = null
            // Weekdays always get a row. The PH row gets one only when a PH rule exists; otherwise
            // publicHoliday stays empty and is never highlighted.
            if (day != DayOfWeek.PublicHolidays || isContainsPublicHolidayRule()) {
                timeComponentString = timeComponentForDay(day)?.displayString(simpleDateFormat)
                // Empty Time Components
                if (timeComponentString == null) {
                    // A day that no rule lists shows the "closed" resource text.
                    timeComponentString = OffpeakApplication.getContext().getString(R.string.closed)
                }
            }

            if (timeComponentString != null) {
                when(day) {
                    DayOfWeek.Monday -> openingHourString.monday = "$dayAbbreviation: $timeComponentString"
                    DayOfWeek.Tuesday -> openingHourString.tuesday = "$dayAbbreviation: $timeComponentString"
                    DayOfWeek.Wednesday -> openingHourString.wednesday = "$dayAbbreviation: $timeComponentString"
                    DayOfWeek.Thursday -> openingHourString.thursday = "$dayAbbreviation: $timeComponentString"
                    DayOfWeek.Friday -> openingHourString.friday = "$dayAbbreviation: $timeComponentString"
                    DayOfWeek.Saturday -> openingHourString.saturday = "$dayAbbreviation: $timeComponentString"
                    DayOfWeek.Sunday -> openingHourString.sunday = "$dayAbbreviation: $timeComponentString"
                    DayOfWeek.PublicHolidays -> openingHourString.publicHoliday = "$dayAbbreviation: $timeComponentString"
                }

                // Highlight Current Day
                if (day == todayDay) {
                    openingHourString.dayToHighlight = day
                }
            }
        }

        // Overwrites any note only when the last rule has one; otherwise the current value is
        // kept.
        if (getAdditionalInfoString() != null) {
            openingHourString.additionalInfo = getAdditionalInfoString()
        }
    }

    // ENUM
    enum class OpeningStatus {
        OPEN,
        CLOSED,
        OPENINGSOON,
        CLOSINGSOON
    }

    /**
     * dayInt follows java.util.Calendar's DAY_OF_WEEK numbering (Sunday 1 through Saturday 7),
     * with 0 for public holidays.
     */
    enum class DayOfWeek(val dayInt: Int) {
        PublicHolidays(0),
        Sunday(1),
        Monday(2),
        Tuesday(3),
        Wednesday(4),
        Thursday(5),
        Friday(6),
        Saturday(7);

        val displayString: String
            get() {
                return when (this) {
                    PublicHolidays -> OffpeakApplication.getContext().getString(R.string.public_holidays)
                    Sunday -> OffpeakApplication.getContext().getString(R.string.sunday)
                    Monday -> OffpeakApplication.getContext().getString(R.string.monday)
                    Tuesday -> OffpeakApplication.getContext().getString(R.string.tuesday)
                    Wednesday -> OffpeakApplication.getContext().getString(R.string.wednesday)
                    Thursday -> OffpeakApplication.getContext().getString(R.string.thursday)
                    Friday -> OffpeakApplication.getContext().getString(R.string.friday)
                    Saturday -> OffpeakApplication.getContext().getString(R.string.saturday)
                }
        }

        companion object {
            /**
             * Display order: Monday first, Sunday seventh, public holidays last.
             */
            var all = arrayListOf(Monday, Tuesday, Wednesday, Thursday, Friday, Saturday, Sunday, PublicHolidays)

            /**
             * Reads the device clock in the default time zone. Calendar only returns 1 to 7 here,
             * so the else branch exists only because a when over Int must be exhaustive.
             */
            fun yesterday(): DayOfWeek {
                return when(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
                    Calendar.SUNDAY -> Saturday
                    Calendar.MONDAY -> Sunday
                    Calendar.TUESDAY -> Monday
                    Calendar.WEDNESDAY -> Tuesday
                    Calendar.THURSDAY -> Wednesday
                    Calendar.FRIDAY -> Thursday
                    Calendar.SATURDAY -> Friday
                    else -> PublicHolidays
                }
            }

            fun today(): DayOfWeek {
                return when(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
                    Calendar.SUNDAY -> Sunday
                    Calendar.MONDAY -> Monday
                    Calendar.TUESDAY -> Tuesday
                    Calendar.WEDNESDAY -> Wednesday
                    Calendar.THURSDAY -> Thursday
                    Calendar.FRIDAY -> Friday
                    Calendar.SATURDAY -> Saturday
                    else -> PublicHolidays
                }
            }

            // HELPER FUNCTION
            fun stringToDayOfWeek(dayString: String): DayOfWeek? {
                // Matches exact, case-sensitive two-letter OSM codes. Any other token, including a
                // range like "Mo-Fr", returns null.
                return when(dayString) {
                    "Mo" -> Monday
                    "Tu" -> Tuesday
                    "We" -> Wednesday
                    "Th" -> Thursday
                    "Fr" -> Friday
                    "Sa" -> Saturday
                    "Su" -> Sunday
                    "PH" -> PublicHolidays
                    else -> null
                }
            }

             /**
              * Uses the same numbers as dayInt, so ranges can be walked numerically in
              * DaySubComponent.
              */
             fun stringToDayInt(dayString: String): Int? {
                return when(dayString) {
                    "Mo" -> 2
                    "Tu" -> 3
                    "We" -> 4
                    "Th" -> 5
                    "Fr" -> 6
                    "Sa" -> 7
                    "Su" -> 1
                    "PH" -> 0
                    else -> null
                }
            }

            /**
             * Accepts 0 to 8, with 8 also giving Sunday, so a day number one past Saturday still
             * resolves.
             */
            fun intToDayOfWeek(dayInt: Int): DayOfWeek? {
                return when(dayInt) {
                    0 -> PublicHolidays
                    1 -> Sunday
                    2 -> Monday
                    3 -> Tuesday
                    4 -> Wednesday
                    5 -> Thursday
                    6 -> Friday
                    7 -> Saturday
                    8 -> Sunday
                    else -> null
                }
            }
        }
    }

    // INNER CLASSES
    inner class Rule (string: String) {
        // MEMBERS
        val dayComponent: DayComponent? = DayComponent(string)
        /**
         * All three components are built from the whole rule text, so none is ever null. Which one
         * carries data depends on whether the text contains a double quote.
         */
        val timeComponent: TimeComponent? = TimeComponent(string)
        val additionalInfoComponent: AdditionalInfoComponent? = AdditionalInfoComponent(string)
    }

    inner class DayComponent (ruleString: String) {
        // MEMBERS
        private var subComponents = ArrayList<DaySubComponent>()
        /**
         * Rebuilt as the union of all sub-components on every contains call, so duplicate days
         * across tokens collapse.
         */
        private val daysOfWeek: Set<DayOfWeek>
            get() {
                var set = setOf<DayOfWeek>()
                subComponents.forEach {
                    set = set.union(it.daysOfWeek)
                }
                return set
            }

        init{
            if (!ruleString.contains('\"')) {
                // The day part is the first space-separated token and the times are the last, so
                // "Tu,Th 10:00-02:00" gives days "Tu,Th" and times "10:00-02:00". A rule with no
                // space has no day part and applies Monday to Sunday; an empty rule gets no days.
                val dayString = if (ruleString.contains(' ')) ruleString.split(" ".toRegex()).first() else if (ruleString.isBlank()) "" else "Mo-Su"
                // "Mo-Fr,Su" gives the sub-components "Mo-Fr" and "Su". A blank rule gives one
                // empty token, which matches no day.
                subComponents = dayString.split(",".toRegex()).map { DaySubComponent(it) }.toCollection(ArrayList())
            }
        }


        // METHODS
        fun contains(day: DayOfWeek) = daysOfWeek.contains(day)

        // INNER CLASSES
        inner class DaySubComponent (ruleString: String) {
            // MEMBERS
            var daysOfWeek = ArrayList<DayOfWeek>()

            // A token is either a single day code or a "start-end" range. If either end of a range
            // is unknown, the token adds no days.
            init {
                val singleDay = DayOfWeek.stringToDayOfWeek(ruleString)
                if (singleDay != null) {
                    daysOfWeek.add(singleDay)
                } else if (ruleString.contains("-")) {
                    val start = DayOfWeek.stringToDayInt(ruleString.split("-".toRegex()).first())
                    var end = DayOfWeek.stringToDayInt(ruleString.split("-".toRegex()).last())
                    end?.let {
                        // An end of Sunday becomes 8, one past Saturday, so the range runs forward
                        // into Sunday. For example, "Mo-Su" walks 2..8.
                        if (it == DayOfWeek.Sunday.dayInt) {
                            end = DayOfWeek.Saturday.dayInt + 1
                        }
                    }
                    start?.let { sta ->
                        end?.let { en ->
                            for (i in sta..(if (en < sta) en + 7 else en)) {
                                // Folds numbers above 7 back onto the week. "Fr-Mo" gives start 6
                                // and end 2; since 2 < 6 the end becomes 9, and 6, 7, 8, 9 fold to
                                // Friday, Saturday, Sunday, Monday.
                                DayOfWeek.intToDayOfWeek((i - 1) % 7 + 1)?.let { daysOfWeek.add(it) }
                            }
                        }
                    }
                }
            }
        }
    }

    inner class TimeComponent(ruleString: String) {
        // MEEMBERS
        private var subComponents = ArrayList<TimeSubComponent>()

        /**
         * Takes the last space-separated token. "Mo 15:30-00:30,02:00-05:00" yields two intervals,
         * and a rule with no space such as "10:00-18:00" is read as times for Monday to Sunday.
         */
        init {
            if (!ruleString.contains('\"')) {
                val timeString = ruleString.split(" ".toRegex()).last()
                subComponents = timeString.split(",".toRegex()).map { TimeSubComponent(it) }.toCollection(ArrayList())
            }
        }

        // METHODS
        fun displayString(formatter: SimpleDateFormat): String {
            // This case is reached only for a quoted rule, which never builds time sub-components.
            if(subComponents.isEmpty()) {
                return  OffpeakApplication.getContext().getString(R.string.closed)
            }

            val strings = ArrayList<String>()
            for (component in subComponents) {
                strings.add(component.displayString(formatter))
            }
            return strings.joinToString(", ")
        }

        /**
         * The first interval, in listed order, that is not CLOSED decides the result. So an
         * earlier OPENINGSOON interval wins over a later OPEN one.
         */
        val status: OpeningStatus
            get() {
                for (component in subComponents) {
                    if (component.status != OpeningStatus.CLOSED) {
                        return component.status
                    }
                }
                return OpeningStatus.CLOSED
            }

        val nextDayStatus: OpeningStatus
            get() {
                for (component in subComponents) {
                    if (component.nextDayStatus() != OpeningStatus.CLOSED) {
                        return component.nextDayStatus()
                    }
                }
                return OpeningStatus.CLOSED
            }

        inner class TimeSubComponent(ruleString: String) {
            // MEMBERS
            private val startCalendar: Calendar?
            private val endCalendar: Calendar?

            init {
                // Accepts only the exact form "HH:MM-HH:MM". "9:00-17:00" fails the length check
                // and leaves both calendars null, so it shows as closed. A five-character field
                // that is not numeric makes toInt throw NumberFormatException.
                val timeStringPairs = ruleString.removeSuffix(";").split("-".toRegex())
                if (timeStringPairs.size == 2 && timeStringPairs.first().length == 5 && timeStringPairs.last().length == 5) {
                    val startTimeString = timeStringPairs.first()
                    val endTimeString = timeStringPairs.last()

                    // Start Time
                    val startHour = startTimeString.split(":".toRegex()).first()
                    val startMinute = startTimeString.split(":".toRegex()).last()


                    // End Time
                    val endHour = endTimeString.split(":".toRegex()).first()
                    val endMinute = endTimeString.split(":".toRegex()).last().removeSuffix(";")

                    // Both times are anchored to the date at construction time, with seconds set
                    // to zero. Calendar is lenient by default, so an end of 24:00 rolls over to
                    // midnight of the next day.
                    startCalendar = Calendar.getInstance()
                    startCalendar.set(
                        Calendar.getInstance().get(Calendar.YEAR),
                        Calendar.getInstance().get(Calendar.MONTH),
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
                        startHour.toInt(), startMinute.toInt(), 0
                    )
                    endCalendar = Calendar.getInstance()
                    endCalendar.set(
                        Calendar.getInstance().get(Calendar.YEAR),
                        Calendar.getInstance().get(Calendar.MONTH),
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
                        endHour.toInt(), endMinute.toInt(), 0
                    )

                    // Next Day
                    if (endCalendar.compareTo(startCalendar) < 0) {
                        // An end earlier than the start means the interval crosses midnight. In
                        // "22:00-02:00" the end moves to 02:00 of the next day.
                        endCalendar.add(Calendar.SECOND, 60 * 60 * 24)
                    }
                }
                else {
                    startCalendar = null
                    endCalendar = null
                }
            }

            // METHODS
            fun displayString(formatter: SimpleDateFormat): String {
                if(startCalendar != null && endCalendar != null) {
                    val startString = formatter.format(startCalendar.time)
                    val endDateString = formatter.format(endCalendar.time)
                    return "$startString-$endDateString"
                }
                else {
                    return OffpeakApplication.getContext().getString(R.string.closed)
                }
            }

            val status: OpeningStatus
                get() {
                    val today = Calendar.getInstance()
                    return statusGivenDate(today)
                }

            /**
             * Shifting now forward by a day and comparing it against today's window tests whether
             * the current time falls in the part of yesterday's window past midnight. For a Friday
             * "22:00-02:00" read at Saturday 01:00: start is 22:00 Saturday, end is 02:00 Sunday,
             * and 01:00 Sunday falls between them, so the result is OPEN.
             */
            fun nextDayStatus(): OpeningStatus {
                val tomorrow = Calendar.getInstance()
                tomorrow.add(Calendar.SECOND, 60 * 60 * 24)
                return statusGivenDate(tomorrow)
            }

            /**
             * Both bounds are exclusive. For "10:00-18:00": 17:45 is later than 17:30, so it gives
             * CLOSINGSOON; 09:40 gives OPENINGSOON; exactly 10:00 gives CLOSED.
             */
            private fun statusGivenDate(calendar: Calendar): OpeningStatus {
                if(startCalendar != null && endCalendar != null) {
                    // Within Hour
                    if (calendar.compareTo(startCalendar) > 0 && calendar.compareTo(endCalendar) < 0) {
                        // Closing Soon
                        val closingSoon = Calendar.getInstance()
                        // The fields are copied into a fresh Calendar before subtracting 30
                        // minutes, so endCalendar itself is not moved.
                        closingSoon.set(endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH),
                            endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE), 0)
                        closingSoon.add(Calendar.SECOND, -60 * 30)
                        if (calendar.compareTo(closingSoon) > 0) {
                            return OpeningStatus.CLOSINGSOON
                        }
                        else {
                            return OpeningStatus.OPEN
                        }
                    }
                    else {
                        // Open Soon
                        val openingSoon = Calendar.getInstance()
                        openingSoon.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH),
                            startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE), 0)
                        openingSoon.add(Calendar.SECOND, -60 * 30)
                        if (calendar.compareTo(openingSoon) > 0 && calendar.compareTo(startCalendar) < 0) {
                            return OpeningStatus.OPENINGSOON
                        }
                        else {
                            return OpeningStatus.CLOSED
                        }
                    }
                }
                else {
                    return OpeningStatus.CLOSED
                }
            }
        }
    }

    inner class AdditionalInfoComponent(ruleString: String) {
        var string: String? = null

        init {
            if (ruleString.contains(('\"'))) {
                // Drops the first and last characters, assuming the whole rule is a quoted note.
                // "\"call ahead\"" becomes "* call ahead".
                val infoString = ruleString.substring(1, ruleString.length - 1)
                string = "* $infoString"
            }
        }
    }

    /**
     * Each day field holds a line like "Monday: 3:30PM-12:30AM", or an empty string until
     * constructOSMHourString fills it.
     */
    inner class OpeningHourString {
        var monday: String = ""
        var tuesday: String = ""
        var wednesday: String = ""
        var thursday: String = ""
        var friday: String = ""
        var saturday: String = ""
        var sunday: String = ""
        var publicHoliday: String = ""

        var additionalInfo: String? = null

        var dayToHighlight: DayOfWeek? = null
    }
}
