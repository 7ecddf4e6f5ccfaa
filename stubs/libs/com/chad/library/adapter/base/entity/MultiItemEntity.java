// Stands in for BaseRecyclerViewAdapterHelper 2.x's MultiItemEntity. Java, because the app's Kotlin
// entities override getItemType() and the adapters read it as the property itemType.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
