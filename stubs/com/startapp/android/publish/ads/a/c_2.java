// Stand-in for the StartApp ads SDK's base class c_2 (no registry serves it): the project's a_2
// extends it and nothing calls any member of it.
package com.startapp.android.publish.ads.a;

public class c_2 {
}
