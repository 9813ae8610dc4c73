package unnamed;

/**
 * Integer value driven by an Advanceable and pushed to one target or to a CompositeTarget of
 * several.
 */
public abstract class AnimatedValue {
  
  // The animation being used to interpolate the value
	private Advanceable animation;
	
	// The target being notified when the value changes
	private Observer2 target;
	
	protected int value;
	
	public AnimatedValue(Observer2 target, int value) {
		this.target = target;
		this.value = value;
	}
	
	/* Returns true if this is currently animating to the binding its attached to */
	private boolean isAnimating() {
		// Only an inverted Binding counts; any other Advanceable leaves setAnimation with nothing
		// to invert.
		return animation != null && animation instanceof Binding && ((Binding) animation).isInverted();
	}
	
	/* Apply this value to the data model */
	protected abstract void apply(Numeric model);

	/* Add an additional listener to be notified of changes in the value */
	public final void addTarget(Observer2 target2) {
		// Make sure we are not adding a null target
		if (target2 != null) {
			// Is this a different target?
			if (target != target2) {
				// Do we have a composite target?
				if (target == null) {
					// No so...
					target = target2;
				} else if (target instanceof CompositeTarget) {
					// Yes we do so add this target to the list
					((CompositeTarget) target).addListener(target2);
				} else {
					// No so create one and add the old and the new target
					target = new CompositeTarget(target, target2);
				}
			}
		}
	}
	
	/* Animate from the current value to the specified animation */
	public final void setAnimation(Advanceable animation) {
		// Are we already animating to a binding?
		Binding current = null;
		if (isAnimating()) {
			// Yes, save this animation
			current = (Binding) this.animation;
		}
		// Swap animation
		this.animation = animation;
		// Applies the new animation at zero elapsed time; if it is already finished it is dropped
		// here, which the isAnimating check below then sees.
		this.update(0);
		// Do we have an animation to invert?
		if (current != null) {
			// Yes, invert the animation
			AnimatedValue val1 = current.getTarget();
			// The source is the value the inverted Binding animates back towards.
			AnimatedValue val2;
			// Are we switching from an existing animation? (ie still animating)
			if (isAnimating()) {
				// Yes, the real start is where we were animating from
				val2 = ((Binding) this.animation).getSource();
			} else {
				// No, the real start is where we were animating from before
				val2 = current.getSource();
			}
			//Invert the animation between val1 and val2
			val1.setAnimation(new Binding(val1, val2, true));
		}
	}
	
	/* Remove the specified target from this value */
	public final void removeTarget(Observer2 target2) {
		// Are we pointing directly to the target?
		if (target == target2) {
			target = null;
		} else if (target instanceof CompositeTarget) {
			CompositeTarget comp = (CompositeTarget) target;
			comp.removeListener(target2);
			// Is there only one target left?
			if (comp.size() == 1) {
				// A composite left with one listener collapses back to a direct reference; an
				// emptied composite stays as it is.
				target = comp.getListener(0);
			}
		}
	}
	
	/* Set the value and notify listeners */
	public final void setValue(int value) {
		// Equal values are ignored, so targets never hear of a no-op change.
		if (this.value != value) {
			this.value = value;
			if (target != null) {
				target.dispatch(this);
			}
		}
	}
	
	protected final int getValue() {
		return this.value;
	}
	
	public final Advanceable getAnimation() {
		return animation;
	}
	
	/* Update the value using the attached animation */
	public final void update(int delta) {
		if (animation != null) {
			// Held locally because setValue can reach targets that install a new animation; the
			// end check below then keeps that replacement.
			Advanceable current = animation;
			// Advance the animation
			if (current.advance(delta)) {
				// Update the target object
				setValue(current.getValue());
			}
			// Did the animation just end?
			if (animation == current  &&  current.isFinished()) {
				// Remove the finished animation
				animation = null;
			}
		}
	}
	
}
