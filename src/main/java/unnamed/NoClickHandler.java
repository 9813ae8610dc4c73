/*
 * Forwards a click on the NO button to its ConfirmScreen's onNo.
 */
package unnamed;

class NoClickHandler implements Runnable
{
    final ConfirmScreen owner;

    NoClickHandler(ConfirmScreen owner)
    {
        this.owner=owner;
    }

    @Override
    public void run()
    {
        owner.onNo();
    }
}
