/*
 * Holds nine optional image pieces in row-major order, where index is row times three plus column.
 * The constructor counts the non-null pieces and derives each column width and row height from
 * them. It then adds these up into the total size and into the border sizes, which are formed by
 * the outer columns and rows.
 */
package tbs.graphics;

/**
 * A container for up to 9 parts of an image created by 2 vertical and 2 horizontal cuts. Empty parts are allowed.
 */
public class NinePatch {
	public static final int[] defaultIndices = new int[9];

	/**
	 * The nine parts, row by row.
	 */
	public final Gob patches[];

	public boolean dirty = false;

	public int[] indices;
	
	public final int patchCount;

	public final int[] columnWidths;
	public final int[] rowHeights;

	public final int horizontalBorder;
	public final int verticalBorder;

	public final int width;
	public final int height;

	public static float defaultScale = 0.5f;
	
	public static boolean smoothScaling = false;
	
	public float scale = NinePatch.defaultScale;

	public int scaleX = 1;
	public int scaleY = 1;

	public final Margin padding = new Margin();
	public final Margin margin = new Margin();

	public NinePatch(Gob[] patches) {
		this(patches, defaultIndices);
	}

	public NinePatch(Gob[] patches, int[] indices) {
		this.patches = patches;
		this.indices = indices;

		// Find count.
		int c = 0;
		// The patches array must have at least nine entries, or this loop throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < 9; i++)
			c += patches[i] != null ? 1 : 0;
		this.patchCount = c;

		// Init.
		this.columnWidths = new int[3];
		this.rowHeights = new int[3];

		// Reset.
		for (int i = 0; i < 3; i++) {
			this.columnWidths[i] = 0;
			this.rowHeights[i] = 0;
		}
		for (int y = 0; y < 3; ++y) {
			for (int x = 0; x < 3; ++x) {
				Gob patch = patches[y * 3 + x];
				if (patch != null) {
					// When several pieces share a column or row, the later one in row-major order
					// wins; for example, column 0 holding widths 4 in row 0 and 6 in row 2 ends at
					// 6, and a column with no pieces stays 0.
					this.columnWidths[x] = patch.width;
					this.rowHeights[y] = patch.height;
				}
			}
		}

		// Calculate dimensions.
		int height = 0;
		int width = 0;
		for (int i = 0; i < 3; i++) {
			width += this.columnWidths[i];
			height += this.rowHeights[i];
		}
		// With column widths 4, 10 and 4, width is 18 and horizontalBorder is 8, the part that
		// excludes the middle column.
		this.horizontalBorder = this.columnWidths[0] + this.columnWidths[2];
		this.verticalBorder = this.rowHeights[0] + this.rowHeights[2];

		this.width = width;
		this.height = height;
	}
}
