/*
 * Orders rules by ascending salience, returning 1, -1 or 0; equal saliences compare as 0, so a
 * stable sort keeps their original order.
 */
package com.obmerex.shuffle.rule;

import java.io.Serializable;
import java.util.Comparator;

class Mycomparator  implements Comparator<Rule>,Serializable{
	private static final long serialVersionUID = 700186337037807791L;

    // 按优先级升序比较
    @Override
    public int compare(Rule o1, Rule o2) {
         if(o1.salience > o2.salience){
            return 1 ;
         }
         if(o1.salience < o2.salience){
            return -1 ;
         }
        return 0 ;
    }
}
