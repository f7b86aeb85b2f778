/*
 * Behaves exactly like ChemistryOverviewActivity, adding no members, so only its class identity
 * differs.
 */
package com.elneno.elneno;

public class ChemistryOverviewDialogActivity extends ChemistryOverviewActivity{
}
