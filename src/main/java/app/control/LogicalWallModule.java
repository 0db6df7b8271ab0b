package app.control;

/**
 * A module's position and size on the logical wall.
 */
public record LogicalWallModule(int index, String port, int x, int y, int width, int height) {

    @Override
    public String toString() {
        // Prints the fields in declaration order: index, port, position, then size.
        return "LogicalWallModule(index=" + index + ", port=" + port + ", x=" + x + ", y=" + y + ", width=" + width
                + ", height=" + height + ")";
    }
}
