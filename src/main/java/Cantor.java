public class Cantor {

	public static int[] x;
	public static int[] y;

	/**
	 * This is the cantor_Pairing function Function is used to convert 2 [+ve]
	 * numbers into a single number
	 * equation<br> <code>(x + y)*(x + y + 1)/2 +y</code>
	 */
	public static long compute(long x, long y) {
		// Example: (1, 2) gives 3 * 4 / 2 + 2 = 8.
		return ((x + y) * (x + y + 1) / 2 + y);
	}

	/**
	 * Convert the number n to a pair of x and y using a reverse
	 * cantor_Pairing<br>
	 * equation<br> <code>(x = [floor of]( [square root] ((0.25 + 2z) ) -
	 * 0.5)) - y</code>
	 */
	public static long computeX(final long n) {
		// Inverse of compute: n = 8 gives i = 3, y = 2 and x = 1.
		final long i = (long) Math.floor(Math.sqrt(0.25 + 2 * n) - 0.5);
		final long y = n - i * (i + 1) / 2;
		return i - y;
	}

	/**
	 * Finds the y value of n using reverse cantor_Pairing<br>
	 * equation <br> <code>y = n - i * (i + 1) / 2 </code>
	 */
	public static long computeY(final long n) {
		final long i = (long) Math.floor(Math.sqrt(0.25 + 2 * n) - 0.5);
		return n - i * (i + 1) / 2;
	}

	public static final void generate(final int slots, final int rooms) {
		// Built once. Later calls with other sizes reuse the first tables.
		if (x != null) {
			return;
		}
		x = new int[slots * rooms];
		y = new int[slots * rooms];
		int a = 0;
		int b = 0;
		int cc = 0;
		int i = 0;
		while (a < slots || b < rooms) {
			// x[] receives the pairing's y (slot) and y[] its x (room). The loop ends on the first
			// pair beyond both bounds, after every in-range pair has been stored.
			a = (int) computeY(i);
			b = (int) computeX(i);
			if (a < slots && b < rooms) {
				x[cc] = a;
				y[cc] = b;
				cc++;
			}
			i++;
		}

	}

}
