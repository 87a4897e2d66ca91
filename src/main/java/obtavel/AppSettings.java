/*
 * Holds one public int setting, defaultConnection, which starts at zero.
 */
package obtavel;

public class AppSettings {
  public int defaultConnection = 0;

  public AppSettings() {
  }
}
