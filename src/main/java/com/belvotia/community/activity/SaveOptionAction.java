/*
 * Zero-argument Kotlin function used as the save option's action. Invoking it calls
 * downloadOriginal for the held view and returns Unit.
 */
package com.belvotia.community.activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SaveOptionAction
  extends Lambda
  implements Function0
{
  final ImageShowView view;
  
  SaveOptionAction(ImageShowView view)
  {
    super(0);
    this.view = view;
  }
  
  @Override
  public final Object invoke()
  {
    ImageShowView.downloadOriginal(view);
    return Unit.INSTANCE;
  }
}
