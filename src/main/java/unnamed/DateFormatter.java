/*
 * Formats a Date as text, reading its fields from one static Calendar that all instances share.
 * Style 1 gives zero-padded day/month/year. Style 2 gives weekday name, day, month name and year,
 * taken from the stored name arrays. Both styles then append a 24-hour HH:mm:ss time. The only
 * constructor selects style 1 with null name arrays.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

final public class DateFormatter
{
  /**
   * Style 2 reads this array by zero-based month, so index 0 is January and it needs 12 entries.
   */
  private String[] monthNames=null;
  /**
   * Style 2 reads this array by DAY_OF_WEEK minus one, so index 0 is Sunday and it needs 7
   * entries.
   */
  private String[] dayNames=null;
  /**
   * 1 selects numeric dd/MM/yyyy and 2 selects named day and month; any other value produces only
   * the time.
   */
  private int style=1;
  /**
   * Created on the first configure call and reused after that; format writes each date into it
   * before reading fields, so every instance changes this one mutable Calendar.
   */
  private static Calendar calendar = null;

  public DateFormatter()
  {
    configure(1, null, null);
  }

  private void configure(int style, String[] monthNames, String[] dayNames)
  {
    this.style = style;
    this.monthNames = monthNames;
    this.dayNames = dayNames;
    if (calendar == null)
      calendar = Calendar.getInstance();
  }

  /**
   * Sets the shared calendar to date, builds the date part for the current style, then appends the
   * time; for example, day 5 with MONTH 2 in style 1 starts "05/03/" and then the year.
   */
  final public String format(Date date)
  {
    calendar.setTime(date);
    int month = calendar.get(Calendar.MONTH);
    int day = calendar.get(Calendar.DAY_OF_MONTH);
    int year = calendar.get(Calendar.YEAR);
    String monthText = "";
    String text = "";
    if (this.style == 1)
    {
      String dayText;
      // Day numbers 1 to 9 get a leading zero, so 7 becomes "07"; the year is appended without
      // padding.
      if (day < 10)
        dayText = new StringBuffer().append("0").append(day).toString();
      else
        dayText = String.valueOf(day);

      // Calendar.MONTH is zero-based, hence the +1: a January date gives month = 0 and monthText = "01".
      switch (month + 1)
      {
        case 1:
          monthText = "01"; break;
        case 2:
          monthText = "02"; break;
        case 3:
          monthText = "03"; break;
        case 4:
          monthText = "04"; break;
        case 5:
          monthText = "05"; break;
        case 6:
          monthText = "06"; break;
        case 7:
          monthText = "07"; break;
        case 8:
          monthText = "08"; break;
        case 9:
          monthText = "09"; break;
        case 10:
          monthText = "10"; break;
        case 11:
          monthText = "11"; break;
        case 12:
          monthText = "12"; break;
      }

      text = new StringBuffer().append(dayText).append("/").append(monthText).append("/").append(year).toString();
    }
    else if (this.style == 2)
    {
      String dayName = "";
      // DAY_OF_WEEK runs from 1 to 7, so case n reads dayNames[n-1]; a null or short array makes
      // this branch throw.
      int weekday = calendar.get(Calendar.DAY_OF_WEEK);
      switch (weekday)
      {
        case 1:
          dayName = this.dayNames[0]; break;
        case 2:
          dayName = this.dayNames[1]; break;
        case 3:
          dayName = this.dayNames[2]; break;
        case 4:
          dayName = this.dayNames[3]; break;
        case 5:
          dayName = this.dayNames[4]; break;
        case 6:
          dayName = this.dayNames[5]; break;
        case 7:
          dayName = this.dayNames[6]; break;
      }

      switch (month + 1)
      {
        case 1:
          monthText = this.monthNames[0]; break;
        case 2:
          monthText = this.monthNames[1]; break;
        case 3:
          monthText = this.monthNames[2]; break;
        case 4:
          monthText = this.monthNames[3]; break;
        case 5:
          monthText = this.monthNames[4]; break;
        case 6:
          monthText = this.monthNames[5]; break;
        case 7:
          monthText = this.monthNames[6]; break;
        case 8:
          monthText = this.monthNames[7]; break;
        case 9:
          monthText = this.monthNames[8]; break;
        case 10:
          monthText = this.monthNames[9]; break;
        case 11:
          monthText = this.monthNames[10]; break;
        case 12:
          monthText = this.monthNames[11]; break;
      }

      // Unlike style 1, the day number here is not padded, so day 5 gives dayName + " 5 " +
      // monthName + " " + year.
      text = new StringBuffer().append(dayName).append(" ").append(day).append(" ").append(monthText).append(" ").append(year).toString();
    }
    // HOUR_OF_DAY ranges over 0 to 23; each time field below is padded to two digits, so 9, 5 and
    // 0 give "09:05:00".
    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    int minute = calendar.get(Calendar.MINUTE);
    int second = calendar.get(Calendar.SECOND);
    String hourText;
    if (hour < 10)
      hourText = new StringBuffer().append("0").append(hour).toString();
    else
      hourText = String.valueOf(hour);

    String minuteText;
    if (minute < 10)
      minuteText = new StringBuffer().append("0").append(minute).toString();
    else
      minuteText = String.valueOf(minute);

    String secondText;
    if (second < 10)
      secondText = new StringBuffer().append("0").append(second).toString();
    else
      secondText = String.valueOf(second);

    // Any style other than 1 or 2 leaves text empty, so the result starts with a space before the
    // time.
    return new StringBuffer().append(text).append(" ").append(hourText).append(":").append(minuteText).append(":").append(secondText).toString();
  }
}
