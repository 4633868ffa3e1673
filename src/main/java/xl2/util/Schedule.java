/*
 * Parses, checks and stores a five-field time pattern, tests a Calendar against it and finds the
 * next matching instant after a given time. The String constructor splits on single spaces with
 * Strings.fields, parses each field and hands the numbers to init, which checks their ranges
 * before storing them. The instance isValid and calculate methods pass the stored fields on to
 * their static forms. Months are stored one-based but compared zero-based against Calendar.MONTH,
 * so both shown callers of the static isValid subtract one first. calculate fixes the minute and
 * hour, then walks free minutes, then free hours, then days, for up to five year passes.
 */
package xl2.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * Holds a five-field schedule: minute, hour, day of week, day of month and month. A value of -1
 * leaves that field unconstrained.
 */
public class 
         Schedule
         {

//---------------------------------------------------------------------------

protected int MinuteInt=-1;
protected int HourInt=-1;
protected int DayWeekInt=-1;
protected int DayMonthInt=-1;
/**
 * Stored one-based, 1-12, as init accepts it, and printed that way by toString.
 */
protected int MonthInt=-1;

//---------------------------------------------------------------------------

public         Schedule()
{
}

public         Schedule(int min,int hour,int dayWeek,int dayMonth,int month)
{
init(min,hour,dayWeek,dayMonth,month);
}

public         Schedule(String schedule)
{
// A null schedule leaves every field at -1, so the instance matches any minute.
if  (  schedule==null)
    {
    return;
    }

int min=-1;
int hour=-1;
int dayWeek=-1;
int dayMonth=-1;
int month=-1;

// Splitting is on single spaces. Two spaces in a row add an empty field, so the count no longer
// matches five. A trailing space is dropped, so "0 9 -1 -1 -1 " still gives five fields.
Vector fields=Strings.fields(schedule,' ');
if  ( fields.size()!=5)
    {
    throw new IllegalArgumentException("Invalid schedule: "+schedule);
    }

// Declared outside each try so that the catch can name the text that failed to parse.
String numberString=null;

try
{
numberString=fields.elementAt(0).toString();
min=Integer.parseInt(numberString);
}
catch (NumberFormatException e)
{
throw new IllegalArgumentException("Invalid minute: "+numberString);
}

try
{
numberString=fields.elementAt(1).toString();
hour=Integer.parseInt(numberString);
}
catch (NumberFormatException e)
{
throw new IllegalArgumentException("Invalid hour: "+numberString);
}

try
{
numberString=fields.elementAt(2).toString();
dayWeek=Integer.parseInt(numberString);
}
catch (NumberFormatException e)
{
throw new IllegalArgumentException("Invalid day of week: "+numberString);
}

try
{
numberString=fields.elementAt(3).toString();
dayMonth=Integer.parseInt(numberString);
}
catch (NumberFormatException e)
{
throw new IllegalArgumentException("Invalid day of month: "+numberString);
}

try
{
numberString=fields.elementAt(4).toString();
month=Integer.parseInt(numberString);
}
catch (NumberFormatException e)
{
throw new IllegalArgumentException("Invalid month: "+numberString);
}

init(min,hour,dayWeek,dayMonth,month);
}

//---------------------------------------------------------------------------

public void init(int min,int hour,int dayWeek,int dayMonth,int month)
{
// Each check lets through -1 or the field's own range. Any other negative, such as -2, fails the
// first clause, and anything above the top fails the second. Day of week 1-7 follows
// Calendar.DAY_OF_WEEK numbering, where Sunday is 1.
if ((min!=-1&&min<0)||min>59)
    {
    throw new IllegalArgumentException("Minute must be -1 or 0-59");
    }

if ((hour!=-1&&hour<0)||hour>23)
    {
    throw new IllegalArgumentException("Hour must be -1 or 0-23");
    }

if ((dayWeek!=-1&&dayWeek<1)||dayWeek>7)
    {
    throw new IllegalArgumentException("Day of week must be -1 or 1-7");
    }

if ( (dayMonth!=-1&&dayMonth<1)||dayMonth>31)
    {
    throw new IllegalArgumentException("Day of month must be -1 or 1-31");
    }

if ( (month!=-1&&month<1)||month>12)
    {
    throw new IllegalArgumentException("Month must be -1 or 1-12");
    }

// Fields are assigned only after all five checks pass, so a failed init leaves the earlier values
// in place.
MinuteInt=min;
HourInt=hour;
DayWeekInt=dayWeek;
DayMonthInt=dayMonth;
MonthInt=month;
}


//---------------------------------------------------------------------------

public boolean isValid(Calendar calendar)
{
// The stored month is 1-12; the static check takes it zero-based, as calculate hands it on.
return isValid(MinuteInt,HourInt,DayWeekInt,DayMonthInt,MonthInt>0?MonthInt-1:MonthInt,calendar);
}

/**
 * Month here is zero-based, as Calendar.MONTH is. Day of week and day of month are skipped at 0 or
 * below, and the other fields only when negative. Seconds and milliseconds are never compared.
 */
public static boolean isValid(
     int min,int hour,int dayWeek,int dayMonth,int month,Calendar calendar)
{
if (min>=0 && calendar.get(Calendar.MINUTE) !=min)
   {
   return false;
   }

if (hour>=0 && calendar.get(Calendar.HOUR_OF_DAY) !=hour)
   {
   return false;
   }

if (dayWeek>0 && calendar.get(Calendar.DAY_OF_WEEK) !=dayWeek)
   {
   return false;
   }

if (dayMonth>0 && calendar.get(Calendar.DAY_OF_MONTH) !=dayMonth)
   {
   return false;
   }

if (month>=0 && calendar.get(Calendar.MONTH) !=month)
   {
   return false;
   }

return true;
}

//---------------------------------------------------------------------------

public long calculate(long time)
{
return calculate(MinuteInt,HourInt,DayWeekInt,DayMonthInt,MonthInt,time);
}

/**
 * Takes a one-based month, as init does, and returns the first instant strictly after time that
 * matches every constrained field, searching in the default time zone. Seconds and milliseconds
 * are carried over from time unchanged.
 */
public static long calculate(
     int min,int hour,int dayWeek,int dayMonth,int month,long time)
{
// Same ranges as init, checked before the month is shifted to zero-based.
if ((min!=-1&&min<0)||min>59)
    {
    throw new IllegalArgumentException("Minute must be -1 or 0-59");
    }

if ((hour!=-1&&hour<0)||hour>23)
    {
    throw new IllegalArgumentException("Hour must be -1 or 0-23");
    }

if ((dayWeek!=-1&&dayWeek<1)||dayWeek>7)
    {
    throw new IllegalArgumentException("Day of week must be -1 or 1-7");
    }

if ( (dayMonth!=-1&&dayMonth<1)||dayMonth>31)
    {
    throw new IllegalArgumentException("Day of month must be -1 or 1-31");
    }

if ( (month!=-1&&month<1)||month>12)
    {
    throw new IllegalArgumentException("Month must be -1 or 1-12");
    }

// From here on month is zero-based, matching Calendar.MONTH for the isValid calls below; -1 stays
// -1.
if (month>0) month--;

Calendar calendar=new GregorianCalendar();
calendar.setTime(new Date(time));

if  (min!=-1)
    {
    calendar.set(Calendar.MINUTE,min);
    }

if  (hour!=-1)
    {
    // Moved to another hour, any minute starts at that hour's first one.
    if (min==-1 && calendar.get(Calendar.HOUR_OF_DAY)!=hour) calendar.set(Calendar.MINUTE,0);
    calendar.set(Calendar.HOUR_OF_DAY,hour);
    }

// Example: with time 10:15, minute 30 and any hour, this gives 10:30, which is later and valid, so
// the method returns at once.
long rc=calendar.getTime().getTime();

if  (rc>time && isValid(min,hour,dayWeek,dayMonth,month,calendar))
    {
    // maybe min and hour are now
    return rc;
    }

// With a free minute, rolls the minute forward within the same hour and checks each one. Reaching
// 59 resets the minute to 0 for the hour and day passes that follow. Example: with fixed hour 10
// and time 10:15, the first check gives 10:15, which is not later than time, so this loop returns
// 10:16.
if  (min==-1)
    {
    int minuteField=Calendar.MINUTE;
    for (;;)
       {
       if  (calendar.get(minuteField) >= 59)
           {
           calendar.set(minuteField,0);
           break;
           }

       calendar.roll(minuteField,true);
       
       if  (isValid(min,hour,dayWeek,dayMonth,month,calendar))
           {
           rc=calendar.getTime().getTime();
           if (rc>time) return rc;
           }
       }
    }

// With a free hour, rolls the hour forward within the same day and keeps the minute already set.
// Example: minute 30 and time 10:45 fail the first check at 10:30, and the first roll gives 11:30.
if  (hour==-1)
    {
    int hourField=Calendar.HOUR_OF_DAY;
    for (;;)
       {
       if  (calendar.get(hourField) >= 23)
           {
           calendar.set(hourField,0);
           break;
           }

       calendar.roll(hourField,true);

       if  (isValid(min,hour,dayWeek,dayMonth,month,calendar))
           {
           rc=calendar.getTime().getTime();
           if (rc>time) return rc;
           }
       }
    }

int dayYearField=Calendar.DAY_OF_YEAR;
int hourField=Calendar.HOUR_OF_DAY;

// Each outer pass covers the rest of one year. After five passes with no match, such as day of
// month 31 in month 2, the IllegalStateException is thrown.
int retries=5;
for (;;)
   {
   if  (--retries<0)
       {
       throw new IllegalStateException("Next time too far into the future.");
       }

   // Read on each pass so that leap years give 366 days. roll wraps DAY_OF_YEAR without touching
   // YEAR, which is why YEAR is rolled separately at the year end.
   int dayYear=calendar.getActualMaximum(dayYearField);

   for (;;)
      {
      int hourOfDay=0;
      if  (hour>0) hourOfDay=hour;

      // Each day gets the hour set to the fixed hour when it is positive, otherwise 0. A day is
      // checked before the roll, so January 1st is checked once the year wraps.
      calendar.set(hourField,hourOfDay);

      if  (isValid(min,hour,dayWeek,dayMonth,month,calendar))
          {
          rc=calendar.getTime().getTime();
          if (rc>time) return rc;
          }

      if  (calendar.get(dayYearField) >= dayYear)
          {
          calendar.roll(dayYearField,true);
          calendar.roll(Calendar.YEAR,true);
          break;
          }

      calendar.roll(dayYearField,true);
      }
   }
}

//---------------------------------------------------------------------------

public String toString()
{
// Prints the stored values, with the month one-based and -1 for free fields, for example
// Min=0:Hour=9:DayWeek=-1:DayMonth=-1:Month=-1.
StringBuffer s=new StringBuffer();
s.append("Min="+MinuteInt);
s.append(":Hour="+HourInt);
s.append(":DayWeek="+DayWeekInt);
s.append(":DayMonth="+DayMonthInt);
s.append(":Month="+MonthInt);
return s.toString();
}

//---------------------------------------------------------------------------
}
