/*
 * Holds the shared data of one kind of timed attack, a name, an action code and five effects,
 * which each TimedTrigger copies and resets; the cooldown effect may be null.
 */
package unnamed;

public class AttackTemplate extends PointSource
{
	String name;
	int action;
	Effect idleEffect, windupEffect, activeEffect, recoveryEffect, cooldownEffect;
	
	public AttackTemplate(ImageRef spriteDef, Effect idleEffect, Effect windupEffect,
		Effect activeEffect, Effect recoveryEffect,
			Effect cooldownEffect, int action,
				String name)
	{
		super(spriteDef);
		this.name = name;
		this.action = action;
		this.idleEffect = idleEffect;		
		this.windupEffect = windupEffect;
		this.activeEffect = activeEffect;
		this.recoveryEffect = recoveryEffect;
		this.cooldownEffect = cooldownEffect;
	}

}
