/*
 * Holds what a lookup found for one e-mail address, its pins and its regId, with empty defaults so
 * that no field starts null. It renders them as text such as {email:a,regId:r,pins:[p1,p2]}.
 */
package com.norvanor.phone;

import java.util.ArrayList;
import java.util.List;

public final class ContactEnhancement
{
    public String email;
    public List<String> pins;
    public String regId;

    public ContactEnhancement() {
        super();
        this.email = "";
        this.pins = new ArrayList<String>();
        this.regId = "";
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append('{');
        sb.append("email:" + this.email).append(',');
        sb.append("regId:" + this.regId).append(',');
        sb.append("pins:[");
        // The first pin is written with no leading comma, and an empty list gives pins:[].
        for (int i = 0; i < this.pins.size(); ++i) {
            if (i == 0) {
                sb.append(this.pins.get(0));
            }
            else {
                sb.append(',').append(this.pins.get(i));
            }
        }
        sb.append(']').append('}');
        return sb.toString();
    }
}
