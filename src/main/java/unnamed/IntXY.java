package unnamed;

/**
 * Mutable integer pair used as both a point and a size; callers share instances, so set copies
 * values rather than references.
 */
public final class IntXY {
    // Public integer coordinates
    public int x;
    public int y;

    // Default constructor initializes to (0, 0)
    public IntXY() {
        this.x = 0;
        this.y = 0;
    }

    // Constructor with initial values
    public IntXY(int x, int y) {
        this.x = x;
        this.y = y;
    }

    // Copy values from another IntXY
    public final void set(IntXY other) {
        // Plain field copies; a null argument ends up in the catch, which prints the trace and
        // leaves this instance unchanged.
        try {
            this.x = other.x;
            this.y = other.y;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Set values directly
    public final void set(int x, int y) {
        try {
            this.x = x;
            this.y = y;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Translate (offset) by dx and dy
    public final void translate(int dx, int dy) {
        try {
            this.x += dx;
            this.y += dy;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Translate (offset) by another IntXY
    public final void translate(IntXY other) {
        try {
            this.x += other.x;
            this.y += other.y;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Hash code based on x and y
    public final int hashCode() {
        int prime = 29;
        int result = 145;
        // Example: (3, 4) gives 29 * (145 + 3) + 4 = 4296. Overflow wraps silently, which is
        // acceptable for a hash.
        return prime * (result + x) + y;
    }

    // Equality check based on x and y
    public final boolean equals(Object other) {
        try {
            // A null or non-IntXY argument fails the cast or dereference and falls into the catch,
            // returning false.
            IntXY pair = (IntXY) other;
            return (pair.x == this.x) && (pair.y == this.y);
        } catch (Exception e) {
            return false;
        }
    }

    // String representation of the object
    public final String toString() {
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("IntXY");
            sb.append("(");
            sb.append(String.valueOf(x));
            sb.append(", ");
            sb.append(String.valueOf(y));
            sb.append(")");
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Check whether two rectangles overlap, horizontally and vertically
    public static boolean intersects(IntXY point, IntXY size, IntXY otherPos, IntXY otherSize) {
        // Returns true only when both the horizontal and the vertical ranges overlap (touching
        // edges count); size acts as the point's extent.
        boolean inside = false;

        // Check horizontal overlap
        boolean crossStart = point.x + size.x >= otherPos.x;
        boolean crossEnd = point.x <= otherPos.x + otherSize.x;
        if (crossStart && crossEnd) {
            inside = true;
        }

        // Check vertical overlap
        crossStart = point.y + size.y >= otherPos.y;
        crossEnd = point.y <= otherPos.y + otherSize.y;
        if (!(crossStart && crossEnd)) {
            inside = false;
        }

        return inside;
    }

    // Compute Euclidean distance between two IntXY points
    public static int distance(IntXY a, IntXY b) {
        try {
            return a.distanceTo(b);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    // Helper to compute distance to another point
    private int distanceTo(IntXY other) {
        try {
            double dx = this.x - other.x;
            double dy = this.y - other.y;
            // Truncated toward zero: (0, 0) to (3, 5) is sqrt(34) ≈ 5.83, giving 5.
            return (int) Math.sqrt(dx * dx + dy * dy);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
