// Stand-in for Tencent TIM's TIMMessageLocator: points at a revoked message (named only, by ChatView).
package com.tencent;

public class TIMMessageLocator {
}
