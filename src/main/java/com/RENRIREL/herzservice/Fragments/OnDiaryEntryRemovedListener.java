/*
 * Single-method callback that passes a DiaryEntry to its implementer.
 */
package com.RENRIREL.herzservice.Fragments;

import com.RENRIREL.herzservice.Objects.DiaryEntry;

public interface OnDiaryEntryRemovedListener
{
    void onEntrySelected(DiaryEntry entry);
}
