// Stand-in for the easy-facebook login library (not the real library): only the type, which
// FacebookActivity declares a field of and never uses.
package com.easy.facebook.android.facebook;

public class FBLoginManager {
}
