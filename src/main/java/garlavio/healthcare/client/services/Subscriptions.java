/*
 * Declares a service class with no members of its own.
 */
package garlavio.healthcare.client.services;

public class Subscriptions {
}
