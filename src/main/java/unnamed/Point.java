/*
 * Mutable column/row pair; the no-argument constructor starts at 0, 0.
 */
package unnamed;

public final class Point {
  public int column;
  public int row;

  public Point() {
    row = 0;
    column = 0;
  }

  public Point(int startingColumn, int startingRow) {
    column = startingColumn;
    row = startingRow;
  }
}
