package unnamed;

/**
 * The maths CLDC 1.1 lacks (no Math.pow, log, round or atan2 there), in plain Java.
 */
public final class AngleMath {
	private static final double LN2 = 0.6931471805599453;

	public static double powInt(int base, int exp) {
		return pow(base, exp);
	}

	public static double pow(double base, int exp) {
		double r = 1.0;
		for (int i = Math.abs(exp); i > 0; i--)
			r *= base;
		return exp < 0 ? 1.0 / r : r;
	}

	public static int round(double d) {
		// Rounds halves up: 2.5 gives 3, -2.5 gives -2.
		return (int) Math.floor(d + 0.5);
	}

	/**
	 * Natural logarithm: d = m * 2^k with m in [1,2), ln m from the atanh series.
	 */
	public static double ln(double d) {
		if (d <= 0)
			return Double.NaN;
		int k = 0;
		while (d >= 2) {
			d /= 2;
			k++;
		}
		while (d < 1) {
			d *= 2;
			k--;
		}
		// With d in [1,2), z is in [0, 1/3), so the atanh series converges quickly; ln d = 2
		// atanh(z).
		double z = (d - 1) / (d + 1), z2 = z * z, term = z, sum = 0;
		for (int n = 1; n < 60; n += 2) {
			sum += term / n;
			term *= z2;
		}
		return k * LN2 + 2 * sum;
	}

	public static double atan2(double y, double x) {
		if (x > 0)
			return atan(y / x);
		if (x < 0)
			return y < 0 ? atan(y / x) - Math.PI : atan(y / x) + Math.PI;
		return y > 0 ? Math.PI / 2 : (y < 0 ? -Math.PI / 2 : 0);
	}

	private static double atan(double z) {
		if (z > 1)
			return Math.PI / 2 - atan(1 / z);
		if (z < -1)
			return -Math.PI / 2 - atan(1 / z);
		// two half-angle steps bring |z| below 0.2 before the series
		z = z / (1 + Math.sqrt(1 + z * z));
		z = z / (1 + Math.sqrt(1 + z * z));
		double z2 = z * z, term = z, sum = 0;
		for (int n = 1; n < 40; n += 2) {
			sum += term / n;
			term *= -z2;
		}
		// Each half-angle step halves the angle, so the series sum is multiplied by 4.
		return 4 * sum;
	}
}
