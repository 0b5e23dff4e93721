package com.welvelix.common.collection;

import b.a.a.b.h.f;

public final class ListWrapper<E> extends f<E> {
}
