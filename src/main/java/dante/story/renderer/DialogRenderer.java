/*
 * Tracks paging for a dialog's rich text. Trigger 0 at each page end marks the page as fully
 * shown, and moving past the last page sets a completion flag instead of changing the page.
 */
package dante.story.renderer;

import dante.DanteCanvas;

import jg.io.ResourceCache;

import tbs.graphics.RichTextRenderer;

class DialogRenderer extends RichTextRenderer {

	private boolean pageEndReached;
	private boolean dialogComplete;
	private int currentPage;

	public DialogRenderer() {
		super(ResourceCache.getFont(DanteCanvas.primaryFontId));
	}

	public void triggerReached(int triggerId) {
		if (triggerId == 0) {
			pageEndReached = true;
		}
	}

	public void reset() {
		setCurrentPage(0);
	}

	public void incrementPage() {
		setCurrentPage(currentPage + 1);
	}

	/**
	 * An out-of-range index leaves the page and pageEndReached unchanged and only sets
	 * dialogComplete, which DialogDisplay uses to move to the next message.
	 */
	public void setCurrentPage(int index) {
		if (index < getPageCount()) {
			dialogComplete = false;
			super.setCurrentPage(index);
			pageEndReached = false;
			currentPage = index;
		} else {
			dialogComplete = true;
		}
	}

	public boolean isCurrentPageEndReached() {
		return pageEndReached;
	}

	public boolean isDialogComplete() {
		return dialogComplete;
	}
}
