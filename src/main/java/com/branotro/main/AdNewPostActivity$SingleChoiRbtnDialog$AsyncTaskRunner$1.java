/*
 * Sorts BeanItemChoice objects by label with String.compareTo, which is case-sensitive, so "Zeta"
 * comes before "alpha". A null label on either side throws NullPointerException.
 */
package com.branotro.main;

import com.branotro.models.BeanItemChoice;

import java.util.Comparator;

class AdNewPostActivity$SingleChoiRbtnDialog$AsyncTaskRunner$1
  implements Comparator
{
  @Override
  public final int compare(Object paramObject1, Object paramObject2)
  {
    BeanItemChoice localChoice1 = (BeanItemChoice)paramObject1;
    BeanItemChoice localChoice2 = (BeanItemChoice)paramObject2;
    return localChoice1.label.compareTo(localChoice2.label);
  }

  public AdNewPostActivity$SingleChoiRbtnDialog$AsyncTaskRunner$1() {}
}
