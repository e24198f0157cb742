/*
 * Empty package-private class with no members and no behavior.
 */
package com.kakao.api;

class Placeholder {
}
