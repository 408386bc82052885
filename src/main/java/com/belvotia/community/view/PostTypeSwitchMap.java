/*
 * Assigns each PostType a case number by ordinal: IMAGE 1, VIDEO 2, ARTICLE 3. Any other constant
 * keeps the default 0, since the array is sized to cover all values().
 */
package com.belvotia.community.view;

import com.belvotia.community.model.PostType;

public final class PostTypeSwitchMap {
    public static final int[] $SwitchMap$com$ledi$community$model$PostType = new int[PostType.values().length];

    static {
        $SwitchMap$com$ledi$community$model$PostType[PostType.IMAGE.ordinal()] = 1;
        $SwitchMap$com$ledi$community$model$PostType[PostType.VIDEO.ordinal()] = 2;
        $SwitchMap$com$ledi$community$model$PostType[PostType.ARTICLE.ordinal()] = 3;
    }
}
