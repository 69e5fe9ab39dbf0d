/*
 * Parses a comma-separated sort specification into sort keys and chains them into one comparator
 * over metadata content. Each key holds a metadata name, a direction and a compare method that
 * selects which MetadataValue comparison runs. In the chain each later key only breaks ties left
 * by earlier ones, and an optional default column comes last, compared ascending and
 * case-insensitively.
 */
package org.cyrivan.confluence.plugins.metadata.model;

import com.atlassian.renderer.v2.macro.MacroException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.collections4.comparators.ComparatorChain;

public class MetadataSortOrder {

  private final String metadataName;
  private final boolean ascending;
  /**
   * The parser only ever sets "as istring", "as string", "as number" or "as date"; any other
   * string falls through to plain compareTo.
   */
  protected final String sortMethod;

  public MetadataSortOrder(String metadataName, boolean ascending, String sortMethod) {
    this.metadataName = metadataName;
    this.ascending = ascending;
    this.sortMethod = sortMethod;
  }

  public String getMetadataName() {
    return metadataName;
  }

  public boolean isAscending() {
    return ascending;
  }

  public Comparator<MetadataContent> getComparator() {
    return (o1, o2) -> {
      String metadataName = getMetadataName();
      MetadataValue value1 = o1.getMetadataValue(metadataName);
      MetadataValue value2 = o2.getMetadataValue(metadataName);
      // Missing values go after present ones in both directions, because this branch ignores the
      // ascending flag.
      if (value1 == null) {
        return (value2 == null) ? 0 : 1; // 0 if both are null, or v1 > v2 (1) if v1 is empty and value2 is not
      } else if (value2 == null) {
        return -1; // v1 < v2 because value2 is empty and value1 is not
      } else {

        if (sortMethod.equals("as istring")) { // case insensitive compare
          return (isAscending() ? 1 : -1) * value1.compareValueAsIStringTo(value2);
        }

        if (sortMethod.equals("as string")) { // case sensitive compare
          return (isAscending() ? 1 : -1) * value1.compareValueAsStringTo(value2);
        }

        if (sortMethod.equals("as number")) { // compare as a number
          return (isAscending() ? 1 : -1) * value1.compareValueAsNumberTo(value2);
        }

        // compareTo tries dates first, then numbers, then wiki text, so "as date" still orders
        // values that are not dates.
        if (sortMethod.equals("as date")) { // compare as a date
          return (isAscending() ? 1 : -1) * value1.compareTo(value2);
        }

        int result = value1.compareTo(value2);
        return isAscending() ? result : -result;
      }
    };
  }

  public static Comparator<MetadataContent> getComparator(MetadataSortOrder[] sortOrders, String defaultColumn) {
    List<Comparator<MetadataContent>> comparators = new ArrayList<>();
    if (sortOrders != null) {
      for (MetadataSortOrder sortOrder : sortOrders) {
        comparators.add(sortOrder.getComparator());
      }
    }
    if (defaultColumn != null) {
      comparators.add(new MetadataSortOrder(defaultColumn, true, "as istring").getComparator());
    }
    return new ComparatorChain<>(comparators);
  }

  public static MetadataSortOrder[] getMetadataSortOrders(String commaSeparatedSorts) throws MacroException {
    // Returns null for a blank specification. Example: "Priority as number desc, Owner" gives two
    // keys: Priority compared as numbers descending, then Owner ascending and case-insensitive.
    commaSeparatedSorts = commaSeparatedSorts.trim();
    if (commaSeparatedSorts.length() == 0) {
      return null;
    }
    String[] sortOrderStrings = commaSeparatedSorts.split(",");
    int sortOrderCount = sortOrderStrings.length;
    MetadataSortOrder[] sortOrders = new MetadataSortOrder[sortOrderCount];
    for (int i = 0; i < sortOrderCount; i++) {
      String sortOrder = sortOrderStrings[i].trim();
      String sortMethod = "as istring"; // default sort method; case insensitive compare

      // An empty segment, such as the first one in ",Owner", is rejected; a trailing comma is not,
      // since split drops trailing empty strings.
      if (sortOrder.length() == 0) {
        throw new MacroException("Missing metadata name for sort value \"" + commaSeparatedSorts + "\"");
      }

      // The keywords are checked in this order, and the first one found anywhere in the segment
      // wins; every occurrence of it is then removed.
      if (sortOrder.contains("as date")) {
        sortMethod = "as date";
      } else if (sortOrder.contains("as number")) {
        sortMethod = "as number";
      } else if (sortOrder.contains("as string")) {
        sortMethod = "as string";
      } else if (sortOrder.contains("as istring")) {
        sortMethod = "as istring";
      }
      sortOrder = sortOrder.replace(sortMethod,"").trim(); // remove sort type to leave metadata name

      int lastSpaceIndex = sortOrder.lastIndexOf(' ');

      String metadataName = sortOrder;
      boolean ascending = true; // default value

      // Only a last word starting with asc or desc is stripped; otherwise the whole text stays the
      // name, so "Due Date" keeps both words and sorts ascending.
      if (lastSpaceIndex >= 0) {
        String lastWord = sortOrder.substring(lastSpaceIndex + 1).toLowerCase();
        ascending = !lastWord.startsWith("desc");
        if (lastWord.startsWith("asc") || lastWord.startsWith("desc")) { // valid asc/desc keyword
          metadataName = sortOrder.substring(0, lastSpaceIndex).trim();
        }
      }
      sortOrders[i] = new MetadataSortOrder(metadataName, ascending, sortMethod);
    }

    return sortOrders;
  }
}
