/*
 * Holds one package-visible LinearLayout field, with no behaviour.
 */
package com.jj.ipoem;

import android.widget.LinearLayout;

class viewHolderSupport{
   LinearLayout layoutLine;
}
