// Stand-in for BaseRecyclerViewAdapterHelper's generated data-binding mapper (not served here): it binds no layouts.
package com.chad.library;

import androidx.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
}
