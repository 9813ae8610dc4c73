/*
 * Eagerly created singleton whose register asks the activity to keep Widget instances alive and
 * ignores any other displayable; getInstance disregards its argument.
 */
package unnamed;

public class WidgetRegistry {

	private static WidgetRegistry instance = new WidgetRegistry();

	private WidgetRegistry()
	{

	}


	public static WidgetRegistry getInstance(GameApp app)
	{
		return instance;
	}

	public void register(Displayable item)
	{
		if (item instanceof Widget)
		{
			Widget video = (Widget) item;
			PersistenceStore.getActivity().keepAlive(video);
		}
	}
}
