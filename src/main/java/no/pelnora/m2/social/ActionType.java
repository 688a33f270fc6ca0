/*
 * Names the three account actions an ActionRequest can carry.
 */
package no.pelnora.m2.social;

public enum ActionType {
	LOGIN,
	REGISTER,
	RESETPASSWORD
}
