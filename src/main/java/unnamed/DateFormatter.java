package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * Formats a date as day, month, year, then a 24-hour time; the calendar is static, so all
 * instances share it and format is not safe to call from several threads at once.
 */
final public class DateFormatter
{
  private String[] monthNames=null;
  private String[] dayNames=null;
  private int style=1;
  /**
   * Created once on first construction and reused by every instance.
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

  final public String format(Date date)
  {
    // The shared calendar is overwritten here, so every field read below belongs to this date.
    calendar.setTime(date);
    int j = calendar.get(Calendar.MONTH);
    int d = calendar.get(Calendar.DAY_OF_MONTH);
    int y = calendar.get(Calendar.YEAR);
    String m = "";
    String w = null;
    String s = "";
    if (this.style == 1)
    {
      String sd;
      if (d < 10)
        sd = new StringBuffer().append("0").append(d).toString();
      else
        sd = String.valueOf(d);

      // Calendar.MONTH is zero-based, hence the +1: a January date gives j = 0 and m = "01".
      switch (j + 1)
      {
        case 1:
          m = "01"; break;
        case 2:
          m = "02"; break;
        case 3:
          m = "03"; break;
        case 4:
          m = "04"; break;
        case 5:
          m = "05"; break;
        case 6:
          m = "06"; break;
        case 7:
          m = "07"; break;
        case 8:
          m = "08"; break;
        case 9:
          m = "09"; break;
        case 10:
          m = "10"; break;
        case 11:
          m = "11"; break;
        case 12:
          m = "12"; break;
      }

      // Style 1 yields for example "05/03/2024" for the fifth of March; the time is appended at
      // the end.
      s = new StringBuffer().append(sd).append("/").append(m).append("/").append(y).toString();
    }
    else if (this.style == 2)
    {
      // Style 2 reads dayNames and monthNames, which the public constructor leaves null, so this
      // branch needs both arrays set.
      String dw = "";
      int i = calendar.get(Calendar.DAY_OF_WEEK);
      // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so dayNames[0] must hold Sunday.
      switch (i)
      {
        case 1:
          dw = this.dayNames[0]; break;
        case 2:
          dw = this.dayNames[1]; break;
        case 3:
          dw = this.dayNames[2]; break;
        case 4:
          dw = this.dayNames[3]; break;
        case 5:
          dw = this.dayNames[4]; break;
        case 6:
          dw = this.dayNames[5]; break;
        case 7:
          dw = this.dayNames[6]; break;
      }

      switch (j + 1)
      {
        case 1:
          m = this.monthNames[0]; break;
        case 2:
          m = this.monthNames[1]; break;
        case 3:
          m = this.monthNames[2]; break;
        case 4:
          m = this.monthNames[3]; break;
        case 5:
          m = this.monthNames[4]; break;
        case 6:
          m = this.monthNames[5]; break;
        case 7:
          m = this.monthNames[6]; break;
        case 8:
          m = this.monthNames[7]; break;
        case 9:
          m = this.monthNames[8]; break;
        case 10:
          m = this.monthNames[9]; break;
        case 11:
          m = this.monthNames[10]; break;
        case 12:
          m = this.monthNames[11]; break;
      }

      // The day number is not zero-padded here, unlike style 1.
      s = new StringBuffer().append(dw).append(" ").append(d).append(" ").append(m).append(" ").append(y).toString();
    }
    int h = calendar.get(Calendar.HOUR_OF_DAY);
    int mi = calendar.get(Calendar.MINUTE);
    int se = calendar.get(Calendar.SECOND);
    String sh;
    if (h < 10)
      sh = new StringBuffer().append("0").append(h).toString();
    else
      sh = String.valueOf(h);

    String sm;
    if (mi < 10)
      sm = new StringBuffer().append("0").append(mi).toString();
    else
      sm = String.valueOf(mi);

    String ss;
    if (se < 10)
      ss = new StringBuffer().append("0").append(se).toString();
    else
      ss = String.valueOf(se);

    // Any style other than 1 or 2 leaves s empty, so the result starts with a space before the
    // time.
    return new StringBuffer().append(s).append(" ").append(sh).append(":").append(sm).append(":").append(ss).toString();
  }
}
