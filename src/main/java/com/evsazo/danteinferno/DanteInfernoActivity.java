/*
 * Adds nothing to AndroidBridgeActivity; every behavior here is inherited from it.
 */
package com.evsazo.danteinferno;

import com.evsazo.android.AndroidBridgeActivity;

public class DanteInfernoActivity extends AndroidBridgeActivity
{
}
