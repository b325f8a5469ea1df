/*
 * Makes ids from a random UUID with its dashes removed, 32 hex characters. As a Hibernate
 * IdentifierGenerator it first asks the entity's persister for an id already set, so an object
 * saved with an id keeps it.
 */
package com.telvelix.util;

import java.io.Serializable;
import java.util.UUID;

import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.id.IdentifierGenerator;

/** Gives new string ids; as a Hibernate generator it keeps an id an entity already has. */
public class GlobalIdGenerator implements IdentifierGenerator {

	public static String generateGlobalId() {
		return UUID.randomUUID().toString().replace("-", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public Serializable generate(SharedSessionContractImplementor session, Object object) {
		Serializable id = session.getEntityPersister(null, object).getIdentifier(object, session);
		return id != null ? id : generateGlobalId();
	}
}
