/*
 * A mutable pair of double coordinates whose equality compares x and y, with a hash code that
 * agrees with it.
 */
package unnamed;

public class Point2D {
	public double x;
	public double y;

	public Point2D() {
		x = 0.0D;
		y = 0.0D;
	}

	public boolean equals(Object obj) {
		Point2D other;
		try {
			if (!(obj instanceof Point2D)) {
				return false;
			}
			other = (Point2D) obj;
			
			// Compares with ==, so 0.0 equals -0.0 and a NaN coordinate never equals itself.
			if ((this.x == other.x) && (this.y == other.y)) {
				return true;
			} else
				return false;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public int hashCode() {
		int result = 0;
		// Adding 0.0 turns -0.0 into 0.0, which equals says are the same.
		long x2 = Double.doubleToLongBits(x + 0.0D);
		long y2 = Double.doubleToLongBits(y + 0.0D);
		// Folds each 64-bit pattern to 32 bits by XORing its halves, then combines the two with
		// seed 265 and multiplier 53.
		result = 265 + (int) (x2 ^ x2 >>> 32);
		result = 53 * result + (int) (y2 ^ y2 >>> 32);
		return result;
	}

	public final void set(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public String toString() {
		return (new StringBuffer()).append("(").append(x).append(", ").append(
				y).append(")").toString();
	}
}
