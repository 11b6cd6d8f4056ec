// STAND-IN for an annotation of the ads SDK's internals; it carries nothing.
package com.google.android.gms.internal;

public @interface ig {
}
