/*
 * Tests the schedule calculator, the string and DOM helpers, and NestedException. A schedule
 * string holds five space-separated fields: minute, hour, day of week, day of month and month,
 * with -1 matching any value. Each test runs with the default time zone set to UTC, and the old
 * zone is restored afterwards.
 */
package xl2.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;

public class HelpersTest {

  TimeZone zone;

  @Before
  public void inUtc() {
    zone = TimeZone.getDefault();
    TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
  }

  @After
  public void restoreZone() {
    TimeZone.setDefault(zone);
  }

  /**
   * Month is given 1-based and turned into Calendar's 0-based month; the fields are read in the
   * default zone.
   */
  static long utc(int year, int month, int day, int hour, int minute, int second) {
    Calendar c = new GregorianCalendar(year, month - 1, day, hour, minute, second);
    return c.getTimeInMillis();
  }

  static final long NOW = utc(2026, 12, 17, 18, 38, 15);

  static Calendar at(long time) {
    Calendar c = new GregorianCalendar();
    c.setTimeInMillis(time);
    return c;
  }

  @Test
  public void scheduleFindsTheNextMatchingTime() {
    // With month 3 and the day fields free, the first match is day 1 of month 3 in the next year
    // at 10:00, and the result keeps NOW's 15 seconds.
    Schedule march = new Schedule("0 10 -1 -1 3");
    long next = march.calculate(NOW);
    assertEquals(utc(2027, 3, 1, 10, 0, 15), next);
    assertTrue(march.isValid(at(next)));
    assertEquals("Min=0:Hour=10:DayWeek=-1:DayMonth=-1:Month=3", march.toString());
    assertEquals(utc(2026, 12, 17, 18, 39, 15), new Schedule("-1 -1 -1 -1 -1").calculate(NOW));
    // Day of week 2 is Calendar.MONDAY, and the first Monday comes four days after NOW's Thursday.
    assertEquals(utc(2026, 12, 21, 9, 30, 15), new Schedule("30 9 2 -1 -1").calculate(NOW));
    assertEquals(utc(2027, 1, 1, 10, 0, 15), new Schedule("0 10 -1 1 -1").calculate(NOW));
    // Day 1 of month 1 at midnight lies past the end of the year, so the year rolls over.
    assertEquals(utc(2027, 1, 1, 0, 0, 15), new Schedule("0 0 -1 1 1").calculate(NOW));
  }

  @Test
  public void scheduleStartsAFixedHourAtItsFirstMinute() {
    Schedule eight = new Schedule("-1 20 -1 -1 -1");
    // With hour 20 fixed and the minute free, the first match is 20:00:15, both from 18:38 and
    // from 05:10.
    assertEquals(utc(2026, 12, 17, 20, 0, 15), eight.calculate(NOW));
    assertEquals(utc(2026, 12, 17, 20, 0, 15), eight.calculate(utc(2026, 12, 17, 5, 10, 15)));
    assertEquals(utc(2026, 12, 17, 18, 39, 15), new Schedule("-1 18 -1 -1 -1").calculate(NOW));
  }

  @Test
  public void scheduleChecksMinuteAndHourZero() {
    Schedule noon = new Schedule("0 12 -1 -1 -1");
    // Minute 0 and hour 0 are real values, not wildcards: 12:30 fails minute 0, and 12:05 fails
    // hour 0.
    assertFalse(noon.isValid(at(utc(2026, 12, 17, 12, 30, 0))));
    assertTrue(noon.isValid(at(utc(2026, 12, 17, 12, 0, 0))));
    assertFalse(new Schedule("5 0 -1 -1 -1").isValid(at(utc(2026, 12, 17, 12, 5, 0))));
  }

  @Test
  public void scheduleRefusesBadFields() {
    // An out-of-range value in each field, a non-number, and four or six fields are all refused.
    for (String bad : new String[] {"75 1 -1 -1 -1", "0 24 -1 -1 -1", "0 1 8 -1 -1", "0 1 -1 32 -1",
        "0 1 -1 -1 13", "x 1 -1 -1 -1", "0 1 -1 -1", "0 1 -1 -1 -1 -1"}) {
      try {
        new Schedule(bad);
        fail(bad);
      } catch (IllegalArgumentException x) {
      }
    }
    try {
      Schedule.calculate(60, -1, -1, -1, -1, NOW);
      fail();
    } catch (IllegalArgumentException x) {
      assertEquals("Minute must be -1 or 0-59", x.getMessage());
    }
  }

  @Test
  public void stringsSplitFormatAndPad() {
    assertEquals("2026", Strings.digits("a2b0c2d6"));
    assertEquals("", Strings.digits(null));
    // Fields are numbered from 1, and asking for one past the last gives an empty string.
    assertEquals("c", Strings.field(3, "a,b,c,d", ','));
    assertEquals("d", Strings.field(4, "a,b,c,d", ','));
    assertEquals("", Strings.field(5, "a,b,c,d", ','));
    // An empty field between separators is kept, but the trailing separator adds none.
    Vector fields = Strings.fields("a,,b,", ',');
    assertEquals(Arrays.asList("a", "", "b"), fields);
    assertArrayEquals(new String[] {"a", "", "b"}, Strings.toStringArray(fields));
    assertEquals("a b", Strings.format("  a \t b  "));
    assertEquals("ab", Strings.max(2, "abc"));
    // min pads to 3 characters with the given character, on the left when the flag is true.
    assertEquals("007", Strings.min("7", 3, '0', true));
    assertEquals("7  ", Strings.min("7", 3, ' ', false));
    assertEquals("a--b", Strings.replace("a,b", ',', "--"));
    // Matches are replaced left to right without overlap, so "aaa" becomes "X" plus the leftover
    // "a".
    assertEquals("Xa", Strings.replace("aaa", "aa", "X"));
    assertEquals("***", Strings.stringOf('*', 3));
  }

  @Test
  public void xmlToolsReadChildrenAndText() throws Exception {
    String xml = "<root><item>one</item><other>x</other><item>two<b/>tail</item><item/></root>";
    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
    assertEquals("x", XmlTools.getText(XmlTools.getChild(root, "other")));
    assertNull(XmlTools.getChild(root, "none"));
    Element[] items = XmlTools.getChildren(root, "item");
    assertEquals(3, items.length);
    assertArrayEquals(new String[] {"two", "tail"}, XmlTools.getAllText(items[1]));
    // Over a list of elements, getText yields one text for each: the first item's text, the second
    // item's first text node, and nothing for the empty item.
    assertArrayEquals(new String[] {"one", "two"},
        XmlTools.getText(root.getElementsByTagName("item")));
  }

  @Test
  public void nestedExceptionReportsTheWrappedOne() {
    Exception cause = new IllegalStateException("inner trouble");
    NestedException nested = new NestedException(cause);
    assertSame(cause, nested.getException());
    assertEquals("inner trouble", nested.getMessage());
    // The message, toString and the printed trace all come from the wrapped exception.
    assertEquals(cause.toString(), nested.toString());
    StringWriter trace = new StringWriter();
    nested.printStackTrace(new PrintWriter(trace));
    assertTrue(trace.toString().startsWith("java.lang.IllegalStateException: inner trouble"));
    assertEquals("plain", new NestedException("plain").getMessage());
  }
}
