// Stand-in for Paper's ProfileProperty: a signed profile property such as "textures".
package com.destroystokyo.paper.profile;

public record ProfileProperty(String name, String value, String signature) {
}
