/*
 * Supplies one BaseFragment for a host to embed; registered through UIRouterManager.
 */
package com.galvenia.librarycommonui.uirouter;

import com.galvenia.librarycommonui.fragment.BaseFragment;

public interface ISipViewTransferService {

    BaseFragment getSipFragment();

}
