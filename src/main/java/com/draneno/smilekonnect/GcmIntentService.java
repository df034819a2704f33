/*
 * Declares an empty class with no fields or methods.
 */
package com.draneno.smilekonnect;

public class GcmIntentService {
}
