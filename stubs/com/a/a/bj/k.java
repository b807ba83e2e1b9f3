// Stand-in for the phone's MIDP runtime: Displayable (com.a.a.bj.k), for running the game on Java SE.
package com.a.a.bj;

public class k {
}
