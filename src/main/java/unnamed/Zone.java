package unnamed;

/**
 * Three states: 0 shows the normal effect and waits for an overlap, 1 plays the alternate effect
 * until no repeats are left, and 2 shows nothing and never changes again.
 */
public class Zone extends BaseSprite
{
    // statics

    // set when a sprite switches to state 1, cleared by saveState() and restoreState()
    public static boolean	transitionPending;

    // variables

    int					savedState;

    // template the sprite was created from
    public MenuEntry	menuEntry;

    Effect				normalSprite;
    Effect				alternateSprite;

    Actor				owner;

    // state of the sprite
    public int			state;

    /**
     * Constructor.
     */
    public Zone(Actor owner, MenuEntry menuEntry, int offsetX, int offsetY)
    {
        // base sprite constructor
        super(owner.engine, owner.state, offsetX, offsetY, menuEntry.getPoints());

        // read attributes
        this.menuEntry = menuEntry;

        // Each sprite copies and prepares the template effects; setState rewinds these copies.
        normalSprite = menuEntry.imageA.copy();
        normalSprite.prepare();

        alternateSprite = menuEntry.imageB.copy();
        alternateSprite.prepare();

        // inits
        this.owner = owner;

        // -1 matches no real state, so the equality check in setState cannot skip setState(0).
        state = -1;
        setState(0);
        // Makes state 0 the restore point.
        saveState();
    }

    /**
     * Instantiate a Zone with the template index read from the active game.
     * @param owner
     *            Actor the instantiated sprite belongs to.
     * @return The created sprite.
     */
    public static Zone create(Actor owner, int offsetX, int offsetY)
    {
        // 4 bits give an index from 0 to 15 into ItemTable.items.
        int n = Game.activeInstance.readBits(4);

        return new Zone(owner, ItemTable.items[n], offsetX, offsetY);
    }

    /**
     * Returns true if the flags 8 to 12 are all set.
     */
    public boolean hasAllKeys()
    {
        return GameData.isAchievementUnlocked(11) && GameData.isAchievementUnlocked(9) && GameData.isAchievementUnlocked(12) && GameData.isAchievementUnlocked(10) && GameData.isAchievementUnlocked(8);
    }

    /**
     * Saves the state of the zone and resets the statics.
     */
    public void saveState()
    {
        savedState = state;

        // transitionPending is static, so saving any one sprite clears it for all of them.
        transitionPending = false;
    }

    /**
     * Restores the state saved by a previous saveState() call and resets the statics.
     */
    public void restoreState()
    {
        setState(savedState);

        transitionPending = false;
    }

    /**
     * Runs the action bound to the template kind and switches to state 2 when released, to state 1 otherwise.
     */
    public void onAction(boolean released)
    {
        // On release only kind 0 acts; every kind ends in state 2.
        if (released)
        {
            switch (menuEntry.kind)
            {
            case 0:
                // savedIndex grows on both the release path and the trigger path for kind 0.
                ++engine.savedIndex;
                engine.notifyTriggers(false);
                break;
            }

            setState(2);
        }
        else
        {
            switch (menuEntry.kind)
            {
            case 0:
                ++engine.savedIndex;
                // Flag 4 is set once, when lastResult plus savedIndex reaches 100; the unlock
                // check keeps its particle from being added twice.
                if (! GameData.isAchievementUnlocked(4) && (super.state.lastResult + engine.savedIndex >= 100))
                {
                    GameData.setAchievementUnlocked(4, true);
                    EffectGame.particles.add(Sprites.sprite1);
                }

                engine.notifyTriggers(true);

                Platform.playMusic(1040);
                break;

            case 1:
                super.state.setIdleMode(true);
                owner.view.show(ItemTable.slotOnePanels);
                Platform.playMusic(1037);
                break;

            case 2:
                super.state.setShielded(true);
                owner.view.show(ItemTable.slotTwoPanels);
                Platform.playMusic(1033);
                break;

            case 3:
                super.state.setBlinking(true);
                owner.view.show(ItemTable.slotThreePanels);
                Platform.playMusic(1033);
                break;

            case 4:

                // Kinds 4 to 8 each set one of flags 8 to 12. hasAllKeys is checked after this
                // kind's flag is set, so whichever of the five is set last also sets flag 13.
                if (!GameData.isAchievementUnlocked(10))
                {
                    GameData.setAchievementUnlocked(10, true);
                    EffectGame.particles.add(Sprites.sprite11);
                }

                if (!GameData.isAchievementUnlocked(13) && hasAllKeys())
                {
                    GameData.setAchievementUnlocked(13, true);
                    EffectGame.particles.add(Sprites.sprite0);
                }

                Platform.playMusic(1033);
                break;

            case 5:
                if (!GameData.isAchievementUnlocked(8))
                {
                    GameData.setAchievementUnlocked(8, true);
                    EffectGame.particles.add(Sprites.sprite10);
                }

                if (!GameData.isAchievementUnlocked(13) && hasAllKeys())
                {
                    GameData.setAchievementUnlocked(13, true);
                    EffectGame.particles.add(Sprites.sprite0);
                }

                Platform.playMusic(1033);
                break;

            case 6:
                if (!GameData.isAchievementUnlocked(9))
                {
                    GameData.setAchievementUnlocked(9, true);
                    EffectGame.particles.add(Sprites.sprite9);
                }

                if (!GameData.isAchievementUnlocked(13) && hasAllKeys())
                {
                    GameData.setAchievementUnlocked(13, true);
                    EffectGame.particles.add(Sprites.sprite0);
                }

                Platform.playMusic(1033);
                break;

            case 7:
                if (!GameData.isAchievementUnlocked(11))
                {
                    GameData.setAchievementUnlocked(11, true);
                    EffectGame.particles.add(Sprites.sprite12);
                }

                if (!GameData.isAchievementUnlocked(13) && hasAllKeys())
                {
                    GameData.setAchievementUnlocked(13, true);
                    EffectGame.particles.add(Sprites.sprite0);
                }

                Platform.playMusic(1033);
                break;

            case 8:
                if (!GameData.isAchievementUnlocked(12))
                {
                    GameData.setAchievementUnlocked(12, true);
                    EffectGame.particles.add(Sprites.sprite13);
                }

                if (!GameData.isAchievementUnlocked(13) && hasAllKeys())
                {
                    GameData.setAchievementUnlocked(13, true);
                    EffectGame.particles.add(Sprites.sprite0);
                }

                Platform.playMusic(1033);
                break;
            }

            // Entering state 1 sets transitionPending; tick moves on to state 2 once the alternate
            // effect has no repeats left.
            setState(1);
        }
    }

    @Override
    public void tick(int millis)
    {
        // in state 0 an overlap triggers the action
        switch (state)
        {
        case 0:
            // Overlap is tested only in state 0, so the action fires once per entry into state 0.
            if (super.state.overlapsAny(points, 0))
            {
                onAction(false);
                engine.dirtyFlag = true;
            }
            break;

        // state 1 - wait until the effect has no repeats left
        case 1:
            if (child.getRepeatsLeft() == 0)
            {
                setState(2);
            }
            break;
        }
    }

    /**
     * Sets the sprite to the specified state number. Ensures the effect is rewound when switching to a new state and executes state-dependent code.
     */
    public void setState(int state)
    {
        // Setting the current state again does nothing: the effect is not rewound and
        // transitionPending is not set. Values other than 0 to 2 keep the current child but are
        // still stored.
        if (this.state != state)
        {
            switch (state)
            {
            case 0:
                child = normalSprite;
                break;

            case 1:
                child = alternateSprite;

                transitionPending = true;
                break;

            case 2:

                // disable child
                child = null;
                break;
            }

            // if we are switching to a non-null child, rewind the sequence
            if (child != null)
            {
                child.rewind();
            }

            this.state = state;
        }
    }
}
