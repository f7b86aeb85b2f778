/*
 * Reuses the whole player search screen unchanged, under its own activity class.
 */
package com.elneno.elneno;

public class AddDraftPlayerActivity extends AddPlayerActivity {}
