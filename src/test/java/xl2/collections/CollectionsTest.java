/*
 * JUnit tests for the skip set, the skip map and the SList list. Each test builds a small
 * collection and checks results through public methods only. The helpers add numbers from high to
 * low, so the set itself does the sorting. They also copy any Iterable into an ArrayList for
 * comparison and round-trip an object through Java serialization. Range views are checked against
 * their backing collection in both directions, with the to bound excluded. Iterators are checked
 * for failing fast after a change made outside them.
 */
package xl2.collections;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;

import org.junit.Test;

public class CollectionsTest {

  /**
   * Adds from the top down, so any ascending order seen later comes from the set itself;
   * numbers(1, 5) adds 5, 4, 3, 2, 1.
   */
  static SkipSet numbers(int from, int to) {
    SkipSet set = new SkipSet();
    for (int i = to; i >= from; i--) {
      set.add(i);
    }
    return set;
  }

  /**
   * Copies in iteration order into an ArrayList, so a set or view can be compared with List.equals
   * against Arrays.asList.
   */
  static List<Object> list(Iterable<?> items) {
    List<Object> list = new ArrayList<>();
    items.forEach(list::add);
    return list;
  }

  @SuppressWarnings("unchecked")
  static <T> T roundTrip(T object) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      out.writeObject(object);
    }
    return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
  }

  static SkipMap sampleMap() {
    SkipMap map = new SkipMap();
    map.put(5, "five");
    map.put(1, "one");
    map.put(3, "three");
    map.put(2, "two");
    return map;
  }

  @Test
  public void skipSetKeepsItsKeysSorted() {
    SkipSet set = numbers(1, 40);
    // Both ends are already present, so add returns false and the size stays 40.
    assertFalse(set.add(1));
    assertFalse(set.add(40));
    assertEquals(40, set.size());
    assertTrue(set.remove(20));
    assertFalse(set.contains(20));
    // With 20 removed, the nearest key below 21 is 19 and the nearest above 19 is 21.
    assertEquals(19, set.before(21));
    assertEquals(21, set.after(19));
    assertEquals(1, set.first());
    assertEquals(40, set.last());
    assertEquals(Arrays.asList(1, 2, 3), list(set).subList(0, 3));
    set.clear();
    assertEquals(0, set.size());
    // An empty set gives null from first rather than throwing.
    assertNull(set.first());

    // With Collections.reverseOrder the iteration runs from largest to smallest.
    SkipSet reversed = new SkipSet(Arrays.asList("b", "c", "a"), Collections.reverseOrder());
    assertEquals(Arrays.asList("c", "b", "a"), list(reversed));
  }

  @Test
  public void hashOrderComparesFarApartHashCodes() {
    // The outer values differ by 3,000,000,000, beyond the int range, so an order worked out by
    // subtracting them as ints would overflow; the set must still list them ascending.
    SkipSet set = new SkipSet(Arrays.asList(1500000000, 0, -1500000000));
    assertEquals(Arrays.asList(-1500000000, 0, 1500000000), list(set));
    assertTrue(set.contains(-1500000000));
  }

  @Test
  public void skipSetIteratorsFailFastAndRemoveOnce() {
    SkipSet set = numbers(1, 5);
    // Removes 1, the element just returned; a second remove with no new next is refused with
    // IllegalStateException.
    Iterator<?> i = set.iterator();
    i.next();
    i.remove();
    try {
      i.remove();
      fail();
    } catch (IllegalStateException x) {
    }
    assertEquals(2, i.next());
    // Adding through the set rather than the iterator makes the old iterator's next throw
    // ConcurrentModificationException.
    set.add(9);
    try {
      i.next();
      fail();
    } catch (ConcurrentModificationException x) {
    }
    // The set itself ends with 1 removed and 9 added.
    assertEquals(Arrays.asList(2, 3, 4, 5, 9), list(set));
  }

  @Test
  public void viewsCoverTheirRange() {
    SkipSet set = numbers(1, 10);
    // The view runs from 3 up to but not including 7, so it holds 3, 4, 5, 6; headSet(4) holds 1,
    // 2, 3 and tailSet(8) holds 8, 9, 10.
    SortedSet sub = set.subSet(3, 7);
    assertEquals(Arrays.asList(3, 4, 5, 6), list(sub));
    assertEquals(4, sub.size());
    assertEquals(3, set.headSet(4).size());
    assertEquals(3, set.tailSet(8).size());
    assertEquals(3, sub.first());
    assertEquals(6, sub.last());
    assertTrue(sub.contains(5));
    assertFalse(sub.contains(8));
    // Adding 11, outside the range, returns false instead of throwing.
    assertFalse(sub.add(11));
    // Removing through the view removes from the backing set, and adding to the backing set shows
    // in the view's size.
    assertTrue(sub.remove(4));
    assertFalse(set.contains(4));
    assertEquals(3, sub.size());
    set.add(4);
    assertEquals(4, sub.size());
    // A view of a view keeps its own narrower bounds, here 4 and 5.
    assertEquals(Arrays.asList(4, 5), list(sub.subSet(4, 6)));
    // Clearing the view removes only 3 through 6 from the backing set.
    sub.clear();
    assertEquals(0, sub.size());
    assertEquals(Arrays.asList(1, 2, 7, 8, 9, 10), list(set));
  }

  @Test
  public void viewsLeaveOutTheirToBound() {
    SkipSet set = numbers(1, 9);
    SortedSet sub = set.subSet(3, 7);
    // 7 is the to bound, so the view neither contains nor removes it, and the backing set keeps
    // it.
    assertFalse(sub.contains(7));
    assertFalse(set.headSet(5).contains(5));
    assertFalse(sub.remove(7));
    assertTrue(set.contains(7));
    // 10 is headSet(10)'s to bound, so the add is refused.
    assertFalse(set.headSet(10).add(10));
    // Nesting headSet(9) inside subSet(1, 9) yields 1 to 8.
    assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8), list(set.subSet(1, 9).headSet(9)));
  }

  @Test
  public void emptyViewsHaveNoFirstOrLast() {
    SkipSet set = new SkipSet(Arrays.asList(1, 2, 7, 8, 9));
    // No key lies from 3 to 6, above 9 or below 0, so first and last give null and the size is 0.
    assertNull(set.subSet(3, 7).first());
    assertNull(set.subSet(3, 7).last());
    assertNull(set.subSet(10, 20).last());
    assertNull(set.headSet(0).first());
    assertEquals(0, set.subSet(3, 7).size());
  }

  @Test
  public void viewRemoveRecountsAStaleSize() {
    SkipSet set = new SkipSet(Arrays.asList(1, 2, 3, 4, 6, 8));
    SortedSet sub = set.subSet(3, 7);
    assertEquals(3, sub.size());
    // After adding 5 through the view and removing 4, the view holds 3, 5, 6; a size of 2, got by
    // decrementing the 3 counted before the add, would fail the check.
    sub.add(5);
    assertTrue(sub.remove(4));
    assertEquals(3, sub.size());
  }

  @Test
  public void viewsRefuseBoundsOutsideTheirRange() {
    SortedSet sub = numbers(1, 10).subSet(3, 7);
    // Each pair breaks the view's range of 3 to 7: 2 falls below its from, 8 lies past its to, and
    // 6, 4 runs backwards, so each must throw IllegalArgumentException.
    for (Object[] bounds : new Object[][] {{2, 5}, {4, 8}, {6, 4}}) {
      try {
        sub.subSet(bounds[0], bounds[1]);
        fail(Arrays.toString(bounds));
      } catch (IllegalArgumentException x) {
      }
    }
    // 9 lies past the view's to bound of 7.
    try {
      sub.headSet(9);
      fail();
    } catch (IllegalArgumentException x) {
    }
  }

  @Test
  public void skipMapIsSortedByKey() {
    SkipMap map = sampleMap();
    // put returns the value it replaced, even when the new value is equal, and the size stays 4.
    assertEquals("two", map.put(2, "TWO"));
    assertEquals("one", map.put(1, "one"));
    assertEquals(4, map.size());
    assertEquals("TWO", map.get(2));
    assertTrue(map.containsKey(3));
    assertEquals(1, map.firstKey());
    assertEquals(5, map.lastKey());
    assertEquals(Arrays.asList(1, 2, 3, 5), list(map.keySet()));
    // Values come out in key order and show the replaced value at key 2.
    assertEquals(Arrays.asList("one", "TWO", "three", "five"), list(map.values()));
    assertEquals("one", map.remove(1));
    assertNull(map.get(1));
    // With 1 removed, headMap(3) holds only 2, tailMap(3) holds 3 and 5, and subMap(3, 5) holds
    // only 3.
    SortedMap head = map.headMap(3);
    assertEquals(1, head.size());
    assertEquals(2, head.firstKey());
    assertEquals(2, map.tailMap(3).size());
    assertEquals(Arrays.asList(3), list(map.subMap(3, 5).keySet()));
    // 5 is in the map but outside the head view, so get gives null.
    assertNull(head.get(5));
    map.entrySet().clear();
    assertTrue(map.isEmpty());
  }

  @Test
  public void subMapsKeepTheirBounds() {
    SkipMap map = new SkipMap();
    for (int i = 1; i <= 9; i++) {
      map.put(i, "v" + i);
    }
    SortedMap sub = map.subMap(3, 7);
    // 7 is in the map but is the view's to bound, so both containsKey and get miss it.
    assertFalse(sub.containsKey(7));
    assertNull(sub.get(7));
    // headMap and tailMap of the view are cut at 5 and keep the view's own bounds of 3 and 7.
    assertEquals(Arrays.asList(3, 4), list(sub.headMap(5).keySet()));
    assertEquals(Arrays.asList(5, 6), list(sub.tailMap(5).keySet()));
    // An empty range gives null from lastKey.
    assertNull(map.subMap(10, 20).lastKey());
  }

  @Test
  public void skipMapEntriesEqualThoseOfATreeMap() {
    SkipMap map = sampleMap();
    TreeMap tree = new TreeMap(map);
    // Entries must follow Map.Entry's equals and its hash of key XOR value, as TreeMap's entries
    // do; changing one value in the tree must break the equality.
    assertEquals(map.entrySet(), tree.entrySet());
    assertEquals(tree.hashCode(), map.hashCode());
    tree.put(1, "ONE");
    assertNotEquals(map.entrySet(), tree.entrySet());
  }

  @Test
  public void setsAndMapsReadBackEqual() throws Exception {
    SkipSet set = new SkipSet(Arrays.asList("b", "c", "a"), Collections.reverseOrder());
    // The copy must keep the reverse comparator as well as the elements, so its iteration order is
    // checked in addition to equals.
    SkipSet setCopy = roundTrip(set);
    assertEquals(set, setCopy);
    assertEquals(list(set), list(setCopy));

    SkipMap map = sampleMap();
    map.put(2, "TWO");
    map.remove(1);
    SkipMap mapCopy = roundTrip(map);
    assertEquals(map, mapCopy);
    assertEquals(list(map.values()), list(mapCopy.values()));
    // The copy still works as a map after reading back: put on key 3 finds and returns the old
    // value.
    assertEquals("three", mapCopy.put(3, "THREE"));
  }

  @Test
  public void sListKeepsOrderAndIndexes() {
    // Starting from b, d the calls build z, a, b, c, d, e, f, a: addFirst puts a in front, add(2,
    // c) goes before d, and addAll(0, ...) puts z first.
    SList list = new SList(Arrays.asList("b", "d"));
    list.addFirst("a");
    list.add(2, "c");
    list.add("e");
    list.addAll(Arrays.asList("f", "a"));
    list.addAll(0, Arrays.asList("z"));
    assertEquals(Arrays.asList("z", "a", "b", "c", "d", "e", "f", "a"), list);
    // hashCode must match that of an equal java.util.List.
    assertEquals(Arrays.asList("z", "a", "b", "c", "d", "e", "f", "a").hashCode(), list.hashCode());
    assertEquals(1, list.indexOf("a"));
    assertEquals(7, list.lastIndexOf("a"));
    // Removing z and then the first a leaves b, c, d, e, f, a, and set returns the b it replaces.
    assertEquals("z", list.remove(0));
    assertTrue(list.remove("a"));
    assertEquals("b", list.set(0, "B"));
    assertEquals("B", list.get(0));
    // get past the end gives null, while remove(6) further down, on a list of 6, throws
    // IndexOutOfBoundsException.
    assertNull(list.get(99));
    assertEquals(Arrays.asList("c", "d"), list.subList(1, 3));
    assertArrayEquals(new Object[] {"B", "c", "d", "e", "f", "a"}, list.toArray());
    assertArrayEquals(new String[] {"B", "c", "d", "e", "f", "a"}, list.toArray(new String[0]));
    // addAfter returns false here; neither argument is in the list.
    assertFalse(list.addAfter("x", "missing"));
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // print writes each element on a line of its own, so turning line separators into spaces gives
    // the elements in order.
    list.print(new PrintStream(bytes, true));
    assertEquals("B c d e f a ", bytes.toString().replace(System.lineSeparator(), " "));
    try {
      list.remove(6);
      fail();
    } catch (IndexOutOfBoundsException x) {
    }
    // With capacity 6 and 6 elements, add returns false and leaves the list unchanged.
    list.setCapacity(6);
    assertFalse(list.add("full"));
    assertEquals(6, list.size());
    // With room for one more, addAll(1, [x, y]) inserts only x and still returns true, giving 7
    // elements.
    list.setCapacity(7);
    assertTrue(list.addAll(1, Arrays.asList("x", "y")));
    assertEquals(Arrays.asList("B", "x", "c", "d", "e", "f", "a"), list);
  }

  @Test
  public void sListIteratorAddsRemovesAndSets() {
    SList list = new SList(Arrays.asList("a", "b", "c"));
    ListIterator i = list.listIterator();
    assertEquals("a", i.next());
    // add after next inserts after the returned element, so a2 goes after a, and the following
    // next still returns b.
    i.add("a2");
    assertEquals("b", i.next());
    // remove takes b; a second remove, or an add right after the remove, throws
    // IllegalStateException.
    i.remove();
    try {
      i.remove();
      fail();
    } catch (IllegalStateException x) {
    }
    try {
      i.add("x");
      fail();
    } catch (IllegalStateException x) {
    }
    assertEquals("c", i.next());
    // set replaces c, the element last returned, with C.
    i.set("C");
    assertFalse(i.hasNext());
    assertEquals(Arrays.asList("a", "a2", "C"), list);
    // Adding to the list after j is made makes j's next throw ConcurrentModificationException.
    Iterator j = list.iterator();
    list.add("d");
    try {
      j.next();
      fail();
    } catch (ConcurrentModificationException x) {
    }
  }

  @Test
  public void sListIteratorStartedMidListAddsAtItsPlace() {
    SList list = new SList(Arrays.asList(1, 2, 3));
    // An iterator started at index 2 adds before the element there, so 9 goes between 2 and 3.
    list.listIterator(2).add(9);
    assertEquals(Arrays.asList(1, 2, 9, 3), list);
  }
}
