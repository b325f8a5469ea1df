/*
 * Singleton DAO for customers. get and update run in a session supplied by the caller, and the
 * caller owns the transaction and the commit.
 */
package com.telvelix.model.dao;

import org.hibernate.Session;

import com.telvelix.model.Customer;

public class CustomerDAO extends BaseDAO<Customer> {
	private static CustomerDAO instance;

	private CustomerDAO() {
		super(Customer.class);
	}

	public static synchronized CustomerDAO getInstance() {
		if (instance == null) {
			instance = new CustomerDAO();
		}
		return instance;
	}

	public Customer get(String id, Session session) {
		return session.get(Customer.class, id);
	}

	public void update(Customer customer, Session session) {
		session.update(customer);
	}
}
