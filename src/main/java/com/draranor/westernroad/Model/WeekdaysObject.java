/*
 * Pairs a day label with its list of opening-hour strings; the list is stored as passed, not
 * copied, so later changes to it show through.
 */
package com.draranor.westernroad.Model;

import java.util.List;

public class WeekdaysObject {

    String DayStr;

     List<String> HoursList;

     public WeekdaysObject(String dayStr, List<String> hoursList) {
         DayStr=dayStr;
         HoursList=hoursList;

     }

     public String getDayStr() {
         return DayStr;

     }

     public List<String> getHoursList() {
         return HoursList;

     }


 }
