/*
 * Holds one named metadata entry, a raw value plus the wiki text it came from, and converts the
 * value to a number, date or boolean on demand. Those conversions drive the comparisons that sort
 * orders select. Equality and hashing use only the name and value, so entries that differ only in
 * wiki text are equal.
 */
package org.cyrivan.confluence.plugins.metadata.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import org.cyrivan.confluence.plugins.metadata.aop.HtmlEncoding;
import org.cyrivan.confluence.utils.MathUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class MetadataValue implements Comparable<MetadataValue> {
  private final String name;
  private final Object value;
  private final String wikiSnippet;

  public MetadataValue(String name, Object value, String wikiSyntax) {
    this.name = name;
    this.value = value;
    this.wikiSnippet = wikiSyntax;
  }

  /**
   * Uses the wiki text as the value, so the getValueAs methods parse that text.
   */
  public MetadataValue(String name, String wikiSyntax) {
    this.name = name;
    this.value = wikiSyntax;
    this.wikiSnippet = wikiSyntax;
  }

  public String getName() {
    return name;
  }

  @HtmlEncoding
  public Object getValue() {
    return value;
  }

  public String getWikiSnippet() {
    return wikiSnippet;
  }

  @HtmlEncoding
  public static String getWikiSnippet(MetadataValue value) {
    return (value != null) ? value.getWikiSnippet() : "";
  }

  public Number getValueAsNumber() {
    Object value = getValue();
    if (value instanceof Number) {
      return (Number) value;
    } else if (value instanceof String) {
      return MathUtils.parseNumber((String) value);
    } else {
      return null;
    }
  }

  public Date getValueAsDate() {
    Object value = getValue();
    if (value instanceof Date) {
      return (Date) value;
    } else if (value instanceof String && value.toString().length() == 10) {
      try {
        String formattedDateAsString = value.toString().replaceAll("[-:;]","/");
        return new SimpleDateFormat("dd/MM/yyyy").parse(formattedDateAsString);
      } catch (ParseException e) {
        return null;
      }
    } else {
      return null;
    }
  }

  public Boolean getValueAsBoolean() {
    Object value = getValue();
    if (value instanceof Boolean) {
      return (Boolean) value;
    } else if (value instanceof String) {
      // Any string other than true or y, ignoring case, gives false rather than null; null comes
      // only from values that are neither strings nor booleans.
      return "true".equalsIgnoreCase((String) value) || "y".equalsIgnoreCase((String) value);
    } else {
      return null;
    }
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (!(object instanceof MetadataValue)) {
      return false;
    }

    MetadataValue metadataValue = (MetadataValue) object;

    if (!Objects.equals(name, metadataValue.name)) {
      return false;
    }

    return Objects.equals(value, metadataValue.value);
  }

  @Override
  public int hashCode() {
    int result = name != null ? name.hashCode() : 0;
    result = 29 * result + (value != null ? value.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this);
  }

  @Override
  public int compareTo(MetadataValue argument) {
    // First attempt to do a date comparison
    Date date = getValueAsDate();
    Date otherDate = argument.getValueAsDate();
    if (date != null && otherDate != null) {
      return date.compareTo(otherDate);
    }
    // Next attempt to do a numeric comparison
    Number number = getValueAsNumber();
    Number otherNumber = argument.getValueAsNumber();
    if (number != null && otherNumber != null) {
      // If both sides parse as the numbers 10 and 9, the result here is positive, whereas the wiki
      // text comparison below would put "10" before "9".
      return Double.compare(number.doubleValue(), otherNumber.doubleValue());
    }

    // Reached when either side is neither a date nor a number; the order is case-sensitive on the
    // wiki text.
    return getWikiSnippet().compareTo(argument.getWikiSnippet());
  }

  public int compareValueAsIStringTo(MetadataValue argument) {
    String value1 = getValue().toString();
    String value2 = argument.getValue().toString();

    // Uses toString of the raw value, not the wiki text, so this order can differ from compareTo's
    // for values that are not strings.
    return value1.compareToIgnoreCase(value2);
  }

  public int compareValueAsStringTo(MetadataValue argument) {
    String value1 = getValue().toString();
    String value2 = argument.getValue().toString();

    return value1.compareTo(value2);
  }

  public int compareValueAsNumberTo(MetadataValue argument) {

    Number number = getValueAsNumber();
    Number otherNumber = argument.getValueAsNumber();
    if (number != null && otherNumber != null) {
      return Double.compare(number.doubleValue(), otherNumber.doubleValue());
    } else {
      // When either side does not parse as a number, the full date, number and wiki text order of
      // compareTo applies instead.
      return compareTo(argument); // otherwise default
    }
  }
}
