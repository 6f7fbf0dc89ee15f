/*
 * Shows an opening-hours screen built from an opening-hours string and a public-holiday flag
 * passed in the launching Intent. onCreate reads both extras and hands them to OSMHoursParser. It
 * calls constructOSMHourString, then reads the parser's status and openingHourString to fill a
 * status line, seven weekday rows, a holiday row and an additional-info line. The row named by
 * dayToHighlight gets a typeface loaded from the app assets, and the navigation bar's back button
 * closes the activity.
 */
package com.ixvero.android.activity

import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView

import com.ixvero.android.MPView.NavigationBar
import com.ixvero.android.Models.OSMHoursParser
import com.ixvero.android.R

class OpeningHoursActivity : OPBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_opening_hours)

        // getStringExtra returns null when the OSM_HOUR extra is absent, and the value goes to the
        // parser unchanged.
        val OSMHourString = intent.getStringExtra(OSM_HOUR)
        // Defaults to false when the caller leaves out PUBLIC_HOLIDAY.
        val publicHoliday = intent.getBooleanExtra(PUBLIC_HOLIDAY, false)
        val hours = OSMHoursParser(OSMHourString,publicHoliday)
        // Called once, before status or openingHourString is read below.
        hours.constructOSMHourString()
        val navigationBar = findViewById<NavigationBar>(R.id.opening_hour_activity_navigation_bar)
        navigationBar.setListener(object : NavigationBar.OnBackButtonClickListener {
            override fun onBackButtonClick() {
                finish()
            }
        })

        val statusTV = findViewById<TextView>(R.id.opening_hour_activity_opening_status_tv)
        val mondayTV = findViewById<TextView>(R.id.opening_hour_activity_monday_tv)
        val tuesdayTV = findViewById<TextView>(R.id.opening_hour_activity_tuesday_tv)
        val wednesdayTV = findViewById<TextView>(R.id.opening_hour_activity_wednesday_tv)
        val thursdayTV = findViewById<TextView>(R.id.opening_hour_activity_thursday_tv)
        val fridayTV = findViewById<TextView>(R.id.opening_hour_activity_friday_tv)
        val saturdayTV = findViewById<TextView>(R.id.opening_hour_activity_saturday_tv)
        val sundayTV = findViewById<TextView>(R.id.opening_hour_activity_sunday_tv)
        val holidayTV = findViewById<TextView>(R.id.opening_hour_activity_holiday_tv)
        val additionalInfoTV = findViewById<TextView>(R.id.opening_hour_activity_additional_info_tv)




        // OPEN and OPENINGSOON get green text, and CLOSINGSOON gets red. The final else catches
        // every other status value with the closed text in red.
        if(hours.status == OSMHoursParser.OpeningStatus.OPEN){
            statusTV.setText(R.string.open_now)
            statusTV.setTextColor(ContextCompat.getColor(applicationContext, R.color.open_green))
        }else if (hours.status == OSMHoursParser.OpeningStatus.OPENINGSOON){
            statusTV.setText(R.string.opening_soon)
            statusTV.setTextColor(ContextCompat.getColor(applicationContext, R.color.open_green))
        }else if (hours.status == OSMHoursParser.OpeningStatus.CLOSINGSOON){
            statusTV.setText(R.string.closing_soon)
            statusTV.setTextColor(ContextCompat.getColor(applicationContext, R.color.close_red))
        }else{
            statusTV.setText(R.string.closed_now)
            statusTV.setTextColor(ContextCompat.getColor(applicationContext, R.color.close_red))
        }

        // Each weekday row takes its text straight from the parser's matching field, with no extra
        // formatting here.
        mondayTV.setText(hours.openingHourString.monday)
        tuesdayTV.setText(hours.openingHourString.tuesday)
        wednesdayTV.setText(hours.openingHourString.wednesday)
        thursdayTV.setText(hours.openingHourString.thursday)
        fridayTV.setText(hours.openingHourString.friday)
        saturdayTV.setText(hours.openingHourString.saturday)
        sundayTV.setText(hours.openingHourString.sunday)
        holidayTV.setText(hours.openingHourString.publicHoliday)
        // The holiday text is set first in every case, and the row is then hidden only when that
        // text is empty.
        if(hours.openingHourString.publicHoliday.isEmpty()){
            holidayTV.visibility = View.GONE
        }
        // The asterisk is appended to the status text already chosen above, so this block must
        // stay after the status branch, or setText there would wipe it.
        if (hours.openingHourString.additionalInfo != null){
            additionalInfoTV.setText(hours.openingHourString.additionalInfo)
            statusTV.append(getString(R.string.asterisk))
        }


        // Loaded from the APK assets each time onCreate runs.
        val customFont = Typeface.createFromAsset(assets,"fonts/Roboto-Regular.ttf")


        // Only the matching row gets the font. Any other value, such as null, falls to else and
        // leaves every row's typeface unchanged.
        when(hours.openingHourString.dayToHighlight) {
            (OSMHoursParser.DayOfWeek.Monday)-> mondayTV.setTypeface(customFont)
            (OSMHoursParser.DayOfWeek.Tuesday)-> tuesdayTV.setTypeface(customFont)
            (OSMHoursParser.DayOfWeek.Wednesday)-> wednesdayTV.setTypeface(customFont)
            (OSMHoursParser.DayOfWeek.Thursday)-> thursdayTV.setTypeface(customFont)
            (OSMHoursParser.DayOfWeek.Friday)-> fridayTV.setTypeface(customFont)
            (OSMHoursParser.DayOfWeek.Saturday)-> saturdayTV.setTypeface(customFont)
            (OSMHoursParser.DayOfWeek.Sunday)-> sundayTV.setTypeface(customFont)
            (OSMHoursParser.DayOfWeek.PublicHolidays)-> holidayTV.setTypeface(customFont)
            else -> {}
        }

    }
    /**
     * Intent extra keys that callers must use when starting this activity, matching the keys read
     * in onCreate.
     */
    companion object {
        const val OSM_HOUR = "osm-hour"
        const val PUBLIC_HOLIDAY = "public-holiday"
    }

}
