/*
 * Forwards a click on the YES button to its ConfirmScreen's onYes.
 */
package unnamed;

class YesClickHandler implements Runnable
{
    final ConfirmScreen owner;

    YesClickHandler(ConfirmScreen owner)
    {
        this.owner=owner;
    }

    @Override
    public void run()
    {
        owner.onYes();
    }
}
