/*
 * Holds four fixed int identifier constants in a final class with no behavior.
 */
package app.resourceids;

public final class ResourceIds {
  public static final int firstId = 2131820548;

  public static final int secondId = 2131820801;

  public static final int thirdId = 2131820813;

  public static final int fourthId = 2131820814;
}
