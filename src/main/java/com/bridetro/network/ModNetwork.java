/*
 * Creates the mod's one Forge network channel and registers every message type on it, each with an
 * encoder, a decoder and a handler. Each type gets its discriminator from its place in the
 * registration order, so a peer running the same code gives the same number to the same class.
 * Both sides must agree on the protocol version before any of these messages can be exchanged.
 */
package com.bridetro.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class ModNetwork {
    /**
     * Serves both as the version this side advertises and as the only value the client and server
     * checks accept, through equals. Any other string, such as "2", makes the connection fail.
     * Changing it therefore cuts off peers still built with "1".
     */
    private static final String PROTOCOL_VERSION = "1";
    /**
     * All twenty message types below share this one channel, named bridetro:main. They are told
     * apart only by the discriminator each one gets in register.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("bridetro", "main"),
        () -> PROTOCOL_VERSION,
        PROTOCOL_VERSION::equals,
        PROTOCOL_VERSION::equals
    );

    private static int packetId = 0;

    /**
     * Registers the message types in a fixed order, and each one's discriminator is its position
     * counting from zero. For example, StoryDialoguePacket gets 0, StoryChoicePacket gets 1, and
     * the last one, ResonanceRecallPacket, gets 19. Adding a registration in the middle shifts
     * every later id, so a client and server built from different orders would decode messages as
     * the wrong type. These overloads give no network direction, so Forge does not limit which
     * side may send each type.
     */
    public static void register() {
        // Each id++ passes the current value and only then adds one, which is why numbering starts
        // at 0 and not 1.
        int id = 0;

        // 服务端 -> 客户端：打开对话屏幕
        CHANNEL.registerMessage(id++, StoryDialoguePacket.class,
            StoryDialoguePacket::encode,
            StoryDialoguePacket::decode,
            StoryDialoguePacket::handle
        );

        // 客户端 -> 服务端：玩家选择选项
        CHANNEL.registerMessage(id++, StoryChoicePacket.class,
            StoryChoicePacket::encode,
            StoryChoicePacket::decode,
            StoryChoicePacket::handle
        );

        // 服务端 -> 客户端：同步纪要数据
        CHANNEL.registerMessage(id++, StoryCompendiumPacket.class,
            StoryCompendiumPacket::encode,
            StoryCompendiumPacket::decode,
            StoryCompendiumPacket::handle
        );

        // 客户端 -> 服务端：玩家关闭屏幕
        CHANNEL.registerMessage(id++, StoryClosePacket.class,
            StoryClosePacket::encode,
            StoryClosePacket::decode,
            StoryClosePacket::handle
        );

        // 服务端 -> 客户端：打开无名之书
        CHANNEL.registerMessage(id++, NamelessBookPacket.class,
            NamelessBookPacket::encode,
            NamelessBookPacket::decode,
            NamelessBookPacket::handle
        );

        // 同步无名之书数据（传说线索解锁状态等）
        CHANNEL.registerMessage(id++, NamelessBookSyncPacket.class,
            NamelessBookSyncPacket::encode,
            NamelessBookSyncPacket::decode,
            NamelessBookSyncPacket::handle
        );

        // 客户端 -> 服务端：解锁传说线索
        CHANNEL.registerMessage(id++, LegendClueUnlockPacket.class,
            LegendClueUnlockPacket::encode,
            LegendClueUnlockPacket::decode,
            LegendClueUnlockPacket::handle
        );

        // 共鸣矩阵物品状态同步
        CHANNEL.registerMessage(id++, ResonanceArrayItemSyncPacket.class,
            ResonanceArrayItemSyncPacket::encode,
            ResonanceArrayItemSyncPacket::decode,
            ResonanceArrayItemSyncPacket::handle
        );

        // 打开因果兑换界面
        CHANNEL.registerMessage(id++, OpenCausalityExchangePacket.class,
            OpenCausalityExchangePacket::encode,
            OpenCausalityExchangePacket::decode,
            OpenCausalityExchangePacket::handle
        );

        // 客户端 -> 服务端：执行兑换
        CHANNEL.registerMessage(id++, CausalityExchangeRedeemPacket.class,
            CausalityExchangeRedeemPacket::encode,
            CausalityExchangeRedeemPacket::decode,
            CausalityExchangeRedeemPacket::handle
        );

        // 触发粒子特效
        CHANNEL.registerMessage(id++, ParticleTriggerPacket.class,
            ParticleTriggerPacket::encode,
            ParticleTriggerPacket::decode,
            ParticleTriggerPacket::handle
        );

        // 服务端 -> 客户端：死刑判决大剑圈层数同步
        CHANNEL.registerMessage(id++, DeathSentenceCirclePacket.class,
            DeathSentenceCirclePacket::encode,
            DeathSentenceCirclePacket::decode,
            DeathSentenceCirclePacket::handle
        );

        // 因果重铸
        CHANNEL.registerMessage(id++, CausalityRecastPacket.class,
            CausalityRecastPacket::encode,
            CausalityRecastPacket::decode,
            CausalityRecastPacket::handle
        );

        // 客户端 -> 服务端：性命的提线 · 齿轮/模式选择
        CHANNEL.registerMessage(id++, LifeStringGearPacket.class,
            LifeStringGearPacket::encode,
            LifeStringGearPacket::decode,
            LifeStringGearPacket::handle
        );
        
        // 技能触发
        CHANNEL.registerMessage(id++, SkillActivatePacket.class,
            SkillActivatePacket::encode,
            SkillActivatePacket::decode,
            SkillActivatePacket::handle
        );

        // 注册 Proj 包
        CHANNEL.registerMessage(id++, ProjConfigSyncPacket.class,
            ProjConfigSyncPacket::encode,
            ProjConfigSyncPacket::decode,
            ProjConfigSyncPacket::handle);
        // Gets discriminator 16, right after ProjConfigSyncPacket at 15. The three Proj config
        // messages stay next to each other only because of where they sit in this order.
        CHANNEL.registerMessage(id++, ProjConfigSyncReplyPacket.class,
            ProjConfigSyncReplyPacket::encode,
            ProjConfigSyncReplyPacket::decode,
            ProjConfigSyncReplyPacket::handle);
        // Gets discriminator 17. SwordBoundsPacket after it gets 18, so inserting anything here
        // would renumber both of the registrations that follow.
        CHANNEL.registerMessage(id++, ProjConfigRequestPacket.class,
            ProjConfigRequestPacket::encode,
            ProjConfigRequestPacket::decode,
            ProjConfigRequestPacket::handle);

        // 注册剑形边界包
        CHANNEL.registerMessage(id++, SwordBoundsPacket.class,
            SwordBoundsPacket::encode,
            SwordBoundsPacket::decode,
            SwordBoundsPacket::handle);

        // 潜行空手右键：回收法阵
        CHANNEL.registerMessage(id++, ResonanceRecallPacket.class,
            ResonanceRecallPacket::encode,
            ResonanceRecallPacket::decode,
            ResonanceRecallPacket::handle);
    }
}
