/*
 * Immutable pair of ints compared by value. The constructor accepts only a positive denominator
 * and otherwise stores 1/1. No reduction is done, so equals and hashCode compare the stored fields
 * as given: 1/2 differs from 2/4, while any two fractions built with a non-positive denominator
 * compare equal.
 */
package com.norvanor.phone;

/**
 * A fraction; a non-positive denominator makes it 1/1.
 */
public final class Fraction 
{
    
    //region Builtin Methods
    public Fraction(final int numerator, final int denominator) 
    {
        // A zero or negative denominator falls back, e.g. (3, 0) and (5, -2) both become 1/1 and
        // the numerator is dropped.
        if (denominator > 0) 
        {
            this.numerator = numerator;
            this.denominator = denominator;
        } 
        else 
        {
            this.numerator = 1;
            this.denominator = 1;
        }
    }
    
    //endregion Builtin Methods
    
    //region Overridden Methods
    @Override
    public int hashCode() 
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + numerator;
        result = prime * result + denominator;
        return result;
    }

    @Override
    public boolean equals(final Object obj) 
    {
        if (this == obj) 
        {
            return true;
        }
        if (obj == null) 
        {
            return false;
        }
        if (getClass() != obj.getClass()) 
        {
            return false;
        }
        final Fraction other = (Fraction) obj;
        if (numerator != other.numerator) 
        {
            return false;
        }
        if (denominator != other.denominator) 
        {
            return false;
        }
        return true;
    }
    //endregion Overridden Methods
    
    //region Variables
    /** numerator */
    private final int numerator;
    /** denominator */
    private final int denominator;
    //endregion Variables
}
