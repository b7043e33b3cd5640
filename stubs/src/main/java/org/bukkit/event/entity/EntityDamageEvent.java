/*
 * Stand-in for the Bukkit API (stubs/): damage that an entity took, and what caused it.
 */
package org.bukkit.event.entity;

public class EntityDamageEvent {

	public enum DamageCause {
		CONTACT, BLOCK_EXPLOSION, ENTITY_ATTACK, POISON, PROJECTILE, VOID, LAVA, FALL
	}

	private final DamageCause cause;

	public EntityDamageEvent(DamageCause cause) {
		this.cause = cause;
	}

	public DamageCause getCause() {
		return cause;
	}
}
