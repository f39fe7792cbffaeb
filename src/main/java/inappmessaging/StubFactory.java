package inappmessaging;

class StubFactory implements za.b_2.a_2<Object> {
}
