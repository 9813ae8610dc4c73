/*
 * Drives a trigger through five states, 0 idle, 1 windup, 2 active, 3 cooldown and 4 recovery,
 * each showing its own copy of one template effect. While a start delay remains, state stays -1
 * and setState refuses changes; tick counts the delay down, then enters the mode state. tick then
 * moves on by timer, by the effect running out of repeats or by the player stepping in, and
 * requests the template's action in states 2 to 4; onNotify and reset force or queue states from
 * outside.
 */
package unnamed;

public class TimedTrigger extends TriggerSprite 
{
	/**
	 * timer counts down in windup and cooldown; nextState with queued holds a state to take once
	 * the active or recovery effect ends.
	 */
	int timer, nextState;
	boolean queued;
	int state;
	final int cooldownTime, windupTime, mode;
	AttackTemplate template;
	// Effects
	Effect idleEffect, windupEffect, activeEffect, recoveryEffect, cooldownEffect;
	
	int startDelay;	

	public TimedTrigger(GameMap map, Player player, AttackTemplate template, int x, int y,
			int cooldownTime, int windupTime, int mode, int startDelay, boolean hasInput, int inputState, int deadState, int offsetY)
	{
		super(map, player, x, y, template.getPoints(), hasInput, inputState, deadState, offsetY);
		
		this.cooldownTime = cooldownTime;
		this.windupTime = windupTime;
		this.mode = mode;
		this.template = template;
		
		// Each trigger gets its own reset copies; the four effects here are dereferenced without a
		// check, and only cooldownEffect may be null.
		idleEffect = template.idleEffect.copy();
		idleEffect.reset();
		windupEffect = template.windupEffect.copy();
		windupEffect.reset();
		activeEffect = template.activeEffect.copy();
		activeEffect.reset();
		recoveryEffect = template.recoveryEffect.copy();
		recoveryEffect.reset();
		
		// The cooldown effect is optional
		if(template.cooldownEffect != null)
		{
			cooldownEffect = template.cooldownEffect.copy();
			cooldownEffect.reset();			
		}
		
		this.startDelay = startDelay;
	}
	
	public static TimedTrigger read(GameMap map, Player player, int x, int y)
	{
		int index = Game.activeInstance.readBits(3);
		int windupDelay = Game.activeInstance.readBits(16);
		int cooldownDelay = Game.activeInstance.readBits(16);		
		int mode = Game.activeInstance.readBits(3);
		int startDelay = Game.activeInstance.readBits(16);
		boolean hasInput = Game.activeInstance.readFlag();
		int inputState = Game.activeInstance.readBits(8);
		int inputStates = Game.activeInstance.readBits(1);
		int offsetY = Game.activeInstance.readBits(1);		
				
		// The stream gives windup before cooldown, while the constructor takes cooldown first, so
		// the two are swapped in the call.
		return new TimedTrigger(map, player, SpawnDefs.stageTypes[index], x, y, 
			cooldownDelay, windupDelay, mode, startDelay, hasInput, inputState, inputStates, offsetY);			
	}		

	@Override
	public void onNotify(Observer obs)
	{
		if(hasInput)
		{
			// Notifier state 0 selects originX and state 1 originY as the input value, anything
			// else -1; so with originY 0, a notifier in state 1 runs case 0.
			int inputIndex = ((ObservableSprite)obs).state == 0 ? originX : ((ObservableSprite)obs).state == 1 ? originY : -1;
			switch(inputIndex)
			{
			case 0:
				
				if(state == 3 && mode != 3)
				{
					setState(4); break;
				}
				else if(state == 2 && mode == 0)
				{
					this.nextState = 4;
					this.queued = true;					
				}
				else if(state == 1)
				{
					setState(0);
				}
				break;
				
			case 1:
		
				if(state == 3 || state == 2 || state == 4)
				{
					if(state == 4)
					{
						this.nextState = 2;
						this.queued = true;
					}					
				}
				else
				{
					setState(2);
				}				
				break;
				
			default:
				break;
				
			}
		}
	}	
	
	@Override
	public void tick(int elapsed)
	{	
		if(startDelay > 0)
		{
			startDelay = Math.max(0, startDelay - elapsed);
			if(startDelay <= 0)
			{
				setState(mode);
			}
		}
		
		switch(state)
		{
		case 0:
			
			if(player.stepDone)
			if(player.overlapsAny(points, 0))
			{
				setState(1);
			}
			break;
			
		case 1:
			
			// With windupTime 0 or less the trigger stays in windup until outside input moves it.
			timer -= elapsed;			
			// Switch to the active state once the timer has expired
			if(windupTime > 0)
			if(timer <= 0)
				setState(2);			
			break;
			
		case 2:
			
			// If not repeating, switch to the cooldown state
			if(child.getRepeatsLeft() == 0)
			{
				if(queued)
				{
					setState(nextState);
					queued = false;
				}
				else setState(3);
			}			
			break;
			
		case 3:
			
			timer -= elapsed;				
			// Switch to the recovery state once the timer has expired
			if(cooldownTime > 0)
			if(timer <= 0)
				setState(4);				
			break;
			
		case 4:

			// If not repeating, return to the idle state
			if(child.getRepeatsLeft() == 0)
			{
				if(queued)
				{
					setState(nextState);
					queued = false;
				}
				else setState(0);
			}			
			
			break;		
		}
		
		// Checks the state reached after this tick's transition, so a trigger that just became
		// active can request the action in the same tick.
		switch(this.state)
		{
		case 2:
		case 3:
		case 4:
			// Check if the player overlaps the trigger area
			if(player.stepDone)
			if(player.overlapsAny(points, 0))
			{
				player.requestAction(true, template.action);
			}
			break;
		}
	}	

	@Override
	public void init() 
	{
		super.init();
		this.queued = false;
		// -1 keeps setState's same-state check from skipping the first change, since state would
		// otherwise still be 0.
		this.state = -1;
		if(this.startDelay <= 0)
			setState(this.mode);
		else
			setState(0);		
	}
	
	/**
	 * In mode 0 this matches onNotify's input 0; in mode 3 it starts the active state from idle or
	 * windup, or queues it from recovery; other modes do nothing.
	 */
	public void reset()
	{
		switch(this.mode) 
		{
		case 3:

			switch(this.state) {
			case 0:
			case 1:
				setState(2); break;
			case 4:
				this.nextState = 2;
				this.queued = true;
				break;				
			}			
			break;

		case 0:
			
			switch(this.state) {
			case 1:
				setState(0); break;
			
			case 2:
				if(this.mode == 0) {
					this.nextState = 4;
					this.queued = true;					
				}
				break;
				
			case 3:
				setState(4); break;
		
			}			
			break;	
		}
	}
	
	public void setState(int state)
	{		
		if(this.state == state)
			return;

		if(this.startDelay > 0)
			return;
		
		switch(state)
		{
		case 0:
			// Switch to the inactive state
			engine.markRegion(points, false);
			child = idleEffect;
			break;
		case 1:
			// Switch to the windup state
			child = windupEffect;
			this.timer = windupTime;
			break;			
		case 2:
			// Switch to the active state
			child = activeEffect;
			engine.markRegion(points, true);
			break;			
		case 3:
			// Switch to the cooldown state
			child = cooldownEffect;
			this.timer = cooldownTime;
			break;
		case 4:
			// Switch to the recovery state
			child = recoveryEffect;
			break;
		}
		
		if(child != null)
			child.rewind();
		this.state = state;
	}		
}
