/*
 * A gob set that returns its resource's gobs from the resource cache. When an HSL filter is given,
 * the gobs come back colour-filtered, and the filter's id is passed to the cache with them.
 */
package tbs.ext.filter;

import jg.Gob;
import jg.GobSet;
import jg.ResourceCache;
import jg.graphics.RGBFilter;

public class FilteredGobSet extends GobSet {
	RGBFilter colorFilter;
	
	public FilteredGobSet(int resourceId) {
		setResourceId(resourceId);
	}

	public FilteredGobSet(int resourceId, HSLFilter colorFilter) {
		this(resourceId);
		this.colorFilter = colorFilter;
	}

	public Gob[] getCachedHSLFilteredGobs() {
		return colorFilter == null
				? ResourceCache.getGobs(getResourceId())
				: ResourceCache.getGobsFiltered(getResourceId(), colorFilter, ((HSLFilter)colorFilter).id);
	}
}
