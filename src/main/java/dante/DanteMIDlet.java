package unnamed;

public class BasicMIDlet extends GameApp
{
    private GameCanvas scene;

    @Override
    public void onStart()
    {
        // The first start builds and registers the scene; later starts only resume it.
        if(scene == null)
        {
            scene = new Game(this);

            final WidgetRegistry registry = WidgetRegistry.getInstance(this);

            registry.register(scene);
        }
        else
        {
            scene.onResume();
        }
    }

    @Override
    public void onFocusChanged(final boolean hasFocus)
    {
        scene.requestState(3);
    }

    @Override
    public void onDestroy()
    {
        scene.onPause();
    }
}
