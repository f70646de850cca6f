/**
 * Stores dialogue text arrays for scenes, branches, and choices.
 */
public final class DialogueScripts {

    /**
     * Holds the four options from the latest loadScene call. It is null before any call, and after
     * a call whose id matches none of cases 0 through 12. Each entry starts with a letter from A
     * to D in array order, followed by the sentence. Readers have to check for null before
     * indexing.
     */
    public static String[] sceneLines = null;
    /**
     * Holds the script picked by the latest loadBranch call, or null when the scene and branch
     * pair matched no case. Each entry is one of three shapes: plain narration, a bracketed
     * speaker tag with text, or a tag followed by a /faceN/ segment. In the data below, N runs
     * from 0 to 5, and some entries are empty strings.
     */
    public static String[] branchLines = null;
    /**
     * Holds the script from the latest loadChoice call, in the same entry shapes as branchLines.
     * It stays null until loadChoice runs with a scene id from 0 to 3.
     */
    public static String[] choiceLines = null;

    /**
     * Rebinds sceneLines to a new four-entry array for ids 0 through 12. Any other id, including a
     * negative one, leaves the field null, because it is cleared first and no case assigns it.
     * Only the static field is rebound, so a caller that kept the previous array still sees the
     * old entries. Example: loadScene(3) stores entries lettered A, B, C, D, while loadScene(13)
     * stores null.
     */
    public static void loadScene(int id) {
        // Scene dialogue
        sceneLines = null;
        // This runs after the field is nulled, so the old array no longer has this static
        // reference. System.gc() is only a request the JVM may ignore, and nothing the method
        // stores depends on it.
        System.gc();        

        // There is no default case, so an id outside 0 to 12 falls through the whole switch with
        // sceneLines still null from the step above.
        switch(id){
            // Every case assigns exactly four entries, so after a matching id, indexing 0 to 3
            // stays in bounds. Index 0 is option A only because each array lists its letters in
            // order.
            case 0:
            // The option letter and its sentence share one string. To get the sentence, a reader
            // takes everything after the first character.
            sceneLines = new String[]{
                "A沒呀，我剛好經過而已。",
                "B如果我說，我故意在這裡等妳，妳相信嗎？",
                "C妳相信，世界上有種東西叫「緣分」嗎？",
                "D喔喔，我口渴來買飲料啦！"};
                // Each break stops fall-through. Without this one, id 0 would run on into case 1
                // and overwrite the array, and the caller would get scene 1's options instead.
                break;
            // Options A to D of this scene are the same sentences that open loadBranch(1, 6)
            // through loadBranch(1, 9), with A matching branch 6 and D matching branch 9.
            case 1:
                sceneLines = new String[]{
                "A因為我們是朋友呀！",
                "B哈！我只是想聽八卦啦！",
                "C妳沒看妳臉那麼臭，客人都被妳嚇跑了嗎？",
                "D我不習慣看妳這麼難過嘛！"
            };
            break;
            // Entry B in this scene has a space after its letter. Taking the text after the first
            // character therefore leaves a leading space on that option only.
            case 2:
                sceneLines = new String[]{
                "A跟妳買特別好喝啊！",
                "B 妳不知道...妳不在的話，可樂都變「苦樂」了！",
                "C沒有妳幫我結帳，我就再也不去那間買了！",
                "D說的也是！哈！"
            };
                break;
            // Four options, as in every case, each a single sentence after its letter.
            case 3:
                sceneLines = new String[]{
                "A哇，妳們生意這麼好，一定算得眉開眼笑吧！",
                "B是喔，隨便用一用就好啦！",
                "C在老闆英明的領導下，妳們這個月一定又交出漂亮的成績單吧？",
                "D喔喔，那個又不重要，丟給員工用不就好了？"
            };
                break;
            // The sentences of options A to D here reappear as the first lines of loadBranch(2, 6)
            // to loadBranch(2, 9), in the same order.
            case 4:
                sceneLines = new String[]{
                "A哈，妳這問題太複雜了，我聽不懂啦！",
                "B哇！姊姊今天怎麼啦？交男朋友了喔？",
                "C所以...妳很相信緣分的必要嗎？",
                "D但如果妳不試試看，又怎麼知道妳和對方有沒有緣呢？"
            };
                break;
            case 5:
                sceneLines = new String[]{
                "A這公園又不是妳家的，誰都可以來吧？",
                "B我也不知道耶，妳覺得呢，緣分？",
                "C我想來就來呀，還需要跟妳報備？",
                "D我不試試看怎麼知道...我和妳有沒有緣呢？"
            };
                break;
            case 6:
                sceneLines = new String[]{
                "A哈！好啊，這是我的榮幸！",
                "B沒問題！走！",
                "C為什麼，我才剛來而已耶！",
                "D我練了一整晚的球，妳也讓我休息一下嘛！"
            };
                break;
            // Entries A and B here have a space after the letter, while C and D do not. The text
            // after the first character differs in that leading space.
            case 7:
                sceneLines = new String[]{
                    "A 哇哇哇！妳下了班一樣火力十足耶。",
                    "B 靠！妳吃炸藥啦？這麼嗆！",
                    "C喔喔！小姐別生氣嘛！是我不好，不該跟妳走同一條路！",
                    "D哇咧！妳跟每個人講話都這樣嗎？"};
                break;
            // Options A to D here open loadBranch(3, 6) through loadBranch(3, 9), in letter order.
            case 8:
                sceneLines = new String[]{
                "A我怎麼知道？好喝就好！",
                "B我還真的不知道耶，專家，快告訴我吧！",
                "C妳乾脆問我為什麼不叫「加拿大」咖啡算啦！",
                "D嗯嗯...小的孤陋寡聞，請專家指教！"
            };
                break;
            case 9:
                sceneLines = new String[]{
                "A喔喔！專家又要開堂授課了嗎？",
                "B哇！想不到妳這傢伙也會講這麼有哲理的話！",
                "C哈哈，講得好像這是什麼報應一樣！",
                "D是嗎？妳說說看呀，我聽妳講。"
            };
                break;
            case 10:
                sceneLines = new String[]{
                "A哈哈！抱歉抱歉！我真的不知道耶！",
                "B是喔？抱歉啦！那裡位子比較偏僻，我還想說只有我會用咧！",
                "C妳開玩笑的吧？我用那個籃框用很久了耶！",
                "D怎麼可能？那麼多籃框我偏偏挑到妳常用的？"
            };
                break;
            // Options A to D here open loadBranch(4, 6) through loadBranch(4, 9), in letter order.
            case 11:
                sceneLines = new String[]{
                "A真的嗎？也太巧了吧！",
                "B是喔！妳被他甩了嗎？",
                "C哇！所以妳以前都會陪他一起練球囉？",
                "D真的假的？他一定沒有我帥！"
            };
                break;
            // This is the highest id handled. loadScene(13) or anything larger leaves sceneLines
            // null.
            case 12:
                sceneLines = new String[]{
                "A什麼事啊？妳這樣挺嚇人的耶！",
                "B妳還好吧？有心事可以跟我說呀！",
                "C這種沮喪的表情很不適合妳耶！",
                "D真的沒事？那我們走吧！"
            };
                break;
    }}

    /**
     * Does a two-level lookup. The outer switch picks a group by sceneId from 1 to 4, and the
     * inner switch picks branchId 0 to 9 within it, giving 40 possible scripts. Any other pair
     * leaves branchLines null. Example: loadBranch(2, 7) enters outer case 2 and inner case 7,
     * then stores a four-entry array. loadBranch(1, 10) matches an outer case but no inner one, so
     * it stores null.
     */
    public static void loadBranch(int sceneId, int branchId) {
        // Branch dialogue
        branchLines = null;
        // As in loadScene, the field is nulled before this request, so the previous branch array
        // has already lost its static reference. The stored result does not depend on whether
        // collection happens.
        System.gc();
        // Groups here are numbered 1 to 4, while loadScene and loadChoice accept 0. There is no
        // case 0, so loadBranch(0, n) yields null for every n.
        switch(sceneId){
            case 1:
            // Within each group, branches 6 to 9 begin with one of four options that also appear
            // in a loadScene array. In this group, branches 6 and 9 share the seven lines after
            // their first, and branches 7 and 8 share the three lines after theirs.
            switch(branchId){
                case 0:
                // This script mixes all three entry shapes: untagged narration, a tag with no face
                // segment, and a tag with /face3/. Any code reading it meets each shape.
                branchLines = new String[]{"阿凱吞了口口水，心裡默默倒數。",
                "[阿凱]30、29、28、27...",
                "再等三十秒就九點了，女孩總是分秒不差走出店門。阿凱知道她叫樹梨，好美的名字，讓人想到初夏暖烘烘的太陽。",
                "「叮咚！」便利商店的自動門開了。",
                "是她！",
                "阿凱三步併作兩步地跟在樹梨後頭。她是個有著一頭駱駝色長直髮的女孩，瘦瘦小小的身形，配上靦腆的笑容，格外惹人憐愛。",
                "[阿凱]/face3/嗨！",
                "樹梨轉過頭，飄逸的長髮在空中劃出一條弧線。",
                "[樹梨]啊，是你呀？",
                "[阿凱]/face3/是呀，又遇到妳了，真巧！",
                "[樹梨]/face3/哈，對呀，這禮拜已經四次了耶。",
                "[阿凱]/face3/今天也才禮拜四呀！",
                "[樹梨]/face3/對耶！哈！",
                "香川樹梨，附近的大學生，週一至週五晚上六點到九點會到巷口這間便利商店打工。阿凱出門練球前，會先到店裡買杯罐裝的可樂，並專程給她結帳。樹梨是個挺文靜的女孩，除了收錢找錢外從不多說什麼。但在阿凱超陽光的笑容攻勢下，兩人漸漸熟絡起來。",
                "[阿凱]/face3/妳下班啦？今天還好嗎？",
                "[樹梨]還可以囉，你剛練完球啊？",
                "[阿凱]/face3/對呀，妳看我一身汗，呼！",
                "[樹梨]哈，辛苦啦，早點回家休息喔，我先走囉！",
                "[阿凱]嗯...拜拜！",
                "阿凱停在原地望著樹梨的背影，默數了三十秒，才又跟上前去。"
                };
                // This break only leaves the inner switch. Control then reaches the outer break
                // after the inner switch ends.
                break;
                case 1:
                // Two consecutive empty strings sit in the middle of this script. Several other
                // branch scripts in this method carry the same pair, so entry counts include them.
                branchLines = new String[]{
                "樹梨的家在附近的住宅區裡，回家的路上會經過一座公園，每到深夜便幽靜無聲，昏黃的路燈下，高大的樹影隨風搖晃，一個人走坦白說還挺毛的。",
                "阿凱悄悄地跟在後頭，注意到樹梨加快了腳步。",
                "[阿凱]哈！果然是個小女孩！",
                "拜這幾天的跟蹤所賜，阿凱早已摸透了公園的路徑。他抄了近路，搶先一步到了販賣機的前頭，並掏出錢來，假裝挑選飲料。",
                "腳步聲漸漸近了。",
                "阿凱做了一次深呼吸。",
                "[樹梨]...咦？",
                "[阿凱]/face3/哇！嚇我一跳！",
                "[樹梨]你...你怎麼...？",
                "[阿凱]/face3/喔！原來是妳啊...我還想說這麼晚了...",
                "[樹梨]/face3/喔...我家住前面啦...",
                "[阿凱]是喔...",
                "[樹梨]/face3/嗯嗯，你呢？怎麼會在這裡？",
                "", "",
                "[阿凱]妳每天都一個人回家喔，走這裡不覺得可怕嗎？",
                "[樹梨]還好啦，這裡還滿亮的呀！",
                "[阿凱]那妳男朋友咧？",
                "[樹梨]/face3/討厭！我沒有男朋友啦！",
                "[阿凱]/face3/這樣啊？哈哈哈！",
                "[樹梨]/face3/嗯...那我先回家囉！",
                "[阿凱]/face3/等等嘛，和妳聊過這麼多次了，都還不知道妳的名字...",
                "[樹梨]/face3/叫我樹梨吧！",
                "[阿凱]/face3/哇，好可愛的名字！",
                "[樹梨]/face3/喔！謝謝...",
                "[阿凱]/face3/我是阿凱！凱旋的凱！",
                "[樹梨]嗯嗯...很高興認識你喔！",
                "[阿凱]/face3/哈哈，我也是！",
                "[樹梨]那...拜拜囉！",
                "[阿凱]/face3/拜拜！"
                };
                break;
                case 2:
                branchLines = new String[]{
                "阿凱跟在後頭，看著樹梨進了一間公寓，不久後，三樓的燈亮了，並隱約傳來說話聲。",
                "[樹梨]/face3/媽，我回來囉！",
                "阿凱這才鬆了口氣。",
                "[阿凱]呼，平安到家就好，明天再見啦！",
                "阿凱朝樹梨家揮了揮手，獨自離開。"
                };
                break;
                case 3:
                branchLines = new String[]{
                "晚上七點，阿凱走進便利商店。",
                "[樹梨]/face0/歡迎光臨！",
                "[阿凱]/face3/嗨！又遇見妳了！",
                "[樹梨]/face1/是呀...",
                "[阿凱]妳還好嗎？看起來沒什麼精神？",
                "[樹梨]/face1/嗯...沒什麼啦！",
                "[阿凱]真的？你們店長罵妳喔？",
                "[樹梨]沒有啦...咦？你怎麼每天都喝可樂啊？",
                "[阿凱]/face3/哇！不錯嘛！妳還會注意我每天都喝什麼！",
                "[樹梨]哪有！你真的每天都喝可樂呀！",
                "[阿凱]/face3/哈哈哈...可樂好喝啊！",
                "[樹梨]/face3/小心胖死你！",
                "[阿凱]/face3/才不會咧！我這是壯好不好！",
                "[樹梨]/face3/哈...",
                "[阿凱]嗯...妳今天幾點下班啊？",
                "[樹梨]一樣九點呀，怎麼了嗎？",
                "[阿凱]...問妳等等有沒有空呀？",
                "[樹梨]/face1/啊...我...我有約了耶！",
                "[阿凱]喔...那好吧...", "[樹梨]/face1/嗯嗯...",
                "[阿凱]...妳真的沒事？",
                "[樹梨]/face1/嗯...你為什麼想知道？"
                };
                break;
                case 4:
                branchLines = new String[]{
                "阿凱一路跟著樹梨來到了附近的河岸，這裡風景很美，常有情侶到附近來約會。",
                "但今晚的樹梨卻滿面愁容，似乎對眼前的美景毫無興趣。",
                "阿凱照例抄了近路，坐在長椅上等著樹梨走近。",
                "[樹梨]啊，又是你？",
                "[阿凱]/face3/喔喔，哇！也太巧了吧！小美人兒！）",
                "[樹梨]/face3/哈，真的耶！",
                "[阿凱]妳不是說跟人家有約？約在這裡嗎？",
                "[樹梨]/face1/我沒...喔喔...沒有啦！臨時取消了...",
                "[阿凱]/face3/真的嗎？那好吧！我剛練完球啦，請妳喝飲料？",
                "[樹梨]/face0/嗯...好呀！",
                "[阿凱]但妳要先告訴我，妳今天為什麼不開心。",
                "[樹梨]/face1/喔...沒什麼啦，就...我下個月可能要另外找打工了。",
                "[阿凱]咦？為什麼？",
                "[樹梨]/face1/快期末考了，暑假社團又有活動...我想換個比較輕鬆的打工。",
                "[阿凱]/face2/...那不就再也不能找妳買可樂了？",
                "[樹梨]傻瓜！還有別的店員呀！", "",
                "", "[阿凱]/face3/真的啦！",
                "[樹梨]...謝謝你...",
                "[阿凱]/face3/其實我真的覺得我們滿有緣的耶...妳看，不管走哪裡都會遇到妳...",
                "[樹梨]/face3/哈...好像是耶！",
                "[阿凱]不然這樣好了，明天禮拜六，我不練球，妳不上班...",
                "[樹梨]嗯？",
                "[阿凱]/face3/我們各自找個地方去玩，看看會不會又遇到！",
                "[樹梨]/face3/哈哈哈...不用這麼麻煩啦！我可以直接告訴你，我明天想去海邊！",
                "[阿凱]/face3/哈！這是一種邀請嗎？",
                "[樹梨]/face3/嗯...看你囉？",
                "[阿凱]/face3/當然好呀！我可是游泳健將呢！",
                "[樹梨]/face3/哈哈哈..."
                };
                break;
                case 5:
                branchLines = new String[]{
                "[樹梨]/face4/怎麼又是你？",
                "[阿凱]/face3/對啊...哈哈！",
                "[樹梨]/face2/...我早就注意到了，你這幾天一直跟在後面我吧？",
                "[阿凱]/face4/沒...沒有啊，我只是剛好也走這裡而已。",
                "[樹梨]/face2/你還不承認？你這個變態！跟蹤狂！",
                "[阿凱]/face1/妳...",
                "[樹梨]/face2/拜託你不要再跟著我了，我覺得很噁心！",
                "[阿凱]/face4/等一下...",
                "[樹梨]/face2/我叫你不要再跟著我！不然我報警喔！）",
                "[阿凱]/face4/妳..."
                };
                break;
                // Branch 6 and branch 9 each hold 8 entries. For example, loadBranch(1, 6).length
                // and loadBranch(1, 9).length are both 8, while branches 7 and 8 hold 4 each.
                case 6:
                branchLines = new String[]{
                "[阿凱]/face3/因為我們是朋友呀！",
                "[樹梨]/face3/嗯，謝謝你...但我沒關係的！",
                "[阿凱]/face3/開心一點嘛！我真的很喜歡看妳笑耶！",
                "[樹梨]/face3/是嗎...嘻嘻！",
                "[阿凱]/face3/對呀對呀！妳看，這樣多可愛！",
                "[樹梨]/face3/討厭！你在取笑我！",
                "[阿凱]哈！我先走囉！",
                "[樹梨]/face3/嗯嗯！拜拜！"
                };
                break;
                case 7:
                branchLines = new String[]{
                "[阿凱]/face3/哈！我只是想聽八卦啦！",
                "[樹梨]/face4/謝謝你喔！但你也太無聊了吧！",
                "[阿凱]好吧，妳加油喔！我先走啦！",
                "[樹梨]嗯，謝謝光臨！"
                };
                break;
                case 8:
                branchLines = new String[]{
                "[阿凱]妳沒看妳臉那麼臭，客人都被妳嚇跑了嗎？",
                "[樹梨]/face4/謝謝你喔！但你也太無聊了吧！",
                "[阿凱]好吧，妳加油喔！我先走啦！",
                "[樹梨]嗯，謝謝光臨！"
                };
                break;
                case 9:
                branchLines = new String[]{
                "[阿凱]我不習慣看妳這麼難過嘛！",
                "[樹梨]/face3/嗯，謝謝你...但我沒關係的！",
                "[阿凱]/face3/開心一點嘛！我真的很喜歡看妳笑耶！",
                "[樹梨]/face3/是嗎...嘻嘻！",
                "[阿凱]/face3/對呀對呀！妳看，這樣多可愛！",
                "[樹梨]/face3/討厭！你在取笑我！",
                "[阿凱]哈！我先走囉！",
                "[樹梨]/face3/嗯嗯！拜拜！"
                };
                break;
            }
            // This outer break keeps sceneId 1 from falling into case 2. Without it, group 2's
            // inner switch would run with the same branchId and overwrite branchLines with that
            // group's script.
            break;
            // In this group, branches 6 and 7 share everything after their first line, and so do 8
            // and 9. This pairing differs from group 1's.
            case 2:
            switch(branchId){
                case 0:
                branchLines = new String[]{
                "[梅蘭]/face0/來，這是你的...揚州炒飯！",
                "[阿凱]/face3/謝謝妳！美麗的老闆娘！",
                "[梅蘭]/face4/...跟你講過多少次了，我是老闆，不是老闆娘！我都還沒嫁人呢！",
                "[阿凱]/face3/是是是...姊姊「您」最辣最漂亮了！",
                "[梅蘭]/face0/喔呵呵...你這小子真貧嘴！",
                "李梅蘭，中華料理店的老闆，臉蛋標緻、身材火辣，一身古典的旗袍打扮，加上她能言善道的交際能力，讓這間小小的飯館總是高朋滿座。",
                "阿凱很喜歡這裡的揚州炒飯，練球前總要來這裡吃上一盤。梅蘭見他小夥子年紀輕輕，和他聊過幾句，兩人就混熟了。",
                "[阿凱]老闆，「您」今天幾點下班啊？",
                "[梅蘭]/face0/臭小子...怎麼？小美眉玩膩了，想泡姊姊呀？",
                "[阿凱]/face3/沒有啦，問妳要不要去看電影呀！",
                "[梅蘭]/face0/我就知道！今晚要作帳，沒空沒空！",
                "[阿凱]/face4/蛤！那改天再約囉？",
                "[梅蘭]/face3/嗯哼，再說吧，我還得去忙呢！客人您慢用啊！",
                "梅蘭搖著屁股走開了。",
                "阿凱暗自竊笑了起來，塞了一口炒飯進嘴裡。"
                };
                break;
                case 1:
                branchLines = new String[]{
                "阿凱抄了近路，一馬當先躲進便利商店埋伏。從靠窗的書報架前看見梅蘭走近，連忙快步走出店門，和行經的梅蘭撞個正著。",
                "[阿凱]啊！老闆娘！",
                "[梅蘭]/face4/哎喲！嚇我一大跳！哪來的冒失鬼啊？",
                "[阿凱]/face3/抱歉抱歉...是我啦！您店裡最忠實的顧客——阿凱！",
                "[梅蘭]/face4/你這傢伙...不是要你不要叫我「老闆娘」嗎？",
                "[阿凱]/face3/啊啊...小的知錯！",
                "[梅蘭]/face0/嗯哼，下次再亂叫我就剝了你的皮！",
                "[阿凱]哈哈...妳忙到現在啊？這麼晚耶？哇！都十一點了！",
                "[梅蘭]/face3/沒辦法啊，月底了，要算總帳嘛！",
                "", "",
                "[阿凱]/face3/哈哈哈，妳要回家了嗎？",
                "[梅蘭]/face4/不然呢？還陪你在這兒攪和？",
                "[阿凱]讓我送妳一程？",
                "[梅蘭]/face0/哎喲，你的賓士車呢？停在哪啦？",
                "[阿凱]...我只有兩隻腳。",
                "[梅蘭]/face0/這麼巧？我也是呢！咱們就兩免了吧！",
                "[阿凱]/face4/...好吧，拜拜囉！",
                "[梅蘭]/face3/再會囉！",
                "阿凱望著梅蘭離去的背影，心中暗自盤算著。"
                };
                break;
                case 2:
                branchLines = new String[]{
                "中華料理店裡，人聲鼎沸。",
                "[梅蘭]/face4/來！你的...怎麼又吃揚州炒飯啊？",
                "[阿凱]/face3/好吃呀，妳不知道妳們家的揚州炒飯超好吃的！",
                "[梅蘭]/face0/我們家東西好吃還用你說？我是問你怎不吃點別的試試看呢？",
                "[阿凱]/face3/哈哈！因為我專情呀！",
                "梅蘭拉椅子坐了下來，不知為什麼，她的眼神充滿好奇。",
                "[梅蘭]/face0/不跟你扯了。我問你，你有沒有聽過一首老歌，叫做「情難枕」？",
                "阿凱沒料到有這招，老實地搖搖頭。",
                "[梅蘭]/face0/沒聽過也沒關係。它的開頭是這兩句「如果一切靠緣份，何必痴心愛著一個人？」你覺得怎麼樣？",
                "[阿凱]覺得怎麼樣？",
                "[梅蘭]/face4/就是問你對這兩句歌詞有什麼看法啦！",
                "[阿凱]/face2/喔...這個嘛...",
                "[梅蘭]/face4/如果「緣分」是一切的主宰，那我幹嘛還要去愛其他人？對不對？",
                "[阿凱]/face2/嗯嗯...",
                "[梅蘭]/face4/萬一最後我和那個人其實根本沒有緣怎麼辦？那我還對他這麼好幹嘛？不也是白搭？"
                };
                break;
                case 3:
                branchLines = new String[]{
                "阿凱尾隨著剛下班的梅蘭來到了附近的公園。",
                "梅蘭一路講著手機，似乎是相當親密的人，平時就愛笑的梅蘭更是笑得花枝亂顫。",
                "[梅蘭]/face3/哈哈哈...我知道啦！我剛下班呀！",
                "梅蘭突然回過頭來，阿凱連忙閃進一旁的樹叢裡。",
                "[梅蘭]/face3/...沒啦...我剛剛以為有人...你繼續說呀...啊？真的嗎？",
                "[梅蘭]/face3/梅蘭又是一陣驚天動地的大笑聲。",
                "阿凱冒著冷汗。",
                "[阿凱]/face2/好險沒被發現。",
                "梅蘭突然壓低了聲音，好像在講什麼秘密。",
                "[梅蘭]/face1/...如果一切靠緣分，何必癡心愛著一個人？",
                "阿凱嚇了一跳。",
                "[阿凱]/face1/怎麼又是這兩句？",
                "[梅蘭]/face1/...所以你也不相信緣份的必要對吧？",
                "梅蘭出現前所未見的嚴厲。",
                "[梅蘭]/face4/算了...我們就這樣吧，別忘了你還有個太太呢！",
                "[阿凱]/face1/太太？難道是...偷情？",
                "梅蘭不說話了，在路燈的照映下，她高挑的身子微微顫抖。",
                "[梅蘭]/face4/我知道你很喜歡我...但我們不能再這樣下去了...",
                "阿凱聽得出梅蘭的無奈，這和平常應酬時的她完全不同。",
                "梅蘭關掉了手機，嘆了口氣，繼續往前走。",
                "阿凱趕緊抄了近路，到公園出口處等待。",
                "[梅蘭]/face4/咦？是你？",
                "[阿凱]/face3/嗨！又遇見妳啦！",
                "梅蘭臉上掩不住的失落，全被阿凱看在眼裡。",
                "[梅蘭]/face1/你怎麼...會在這裡？", "", "",
                "[阿凱]/face3/哈哈...跟妳開玩笑的啦...陪妳走回家吧？",
                "[梅蘭]/face3/這話很體貼，不過我有點累了，想搭計程車！",
                "[阿凱]/face3/唉呀呀...果然是老闆，大手筆喔！",
                "[梅蘭]/face3/嗯哼，明晚店裡再見吧，拜拜！",
                "[阿凱]/face3/拜拜囉！"
                };
                break;
                case 4:
                branchLines = new String[]{
                "梅蘭下班後一反常態，沒有回家，反而來到了咖啡店。",
                "阿凱雖然納悶，但還是硬著頭皮跟了進去。",
                "咖啡店裡燈光明亮，氣氛相當溫馨，即便已是深夜，仍有不少客人。",
                "梅蘭早已就坐，空出了對面的位子，似乎是在等人。",
                "阿凱不動聲色地走上前去，一邊調整自己的表情，佯裝驚訝。",
                "[阿凱]/face3/哇！真的是妳耶，老闆！",
                "[梅蘭]/face0/啊？又是你！",
                "[阿凱]/face3/哈，是呀，看來我們挺有緣的。",
                "[梅蘭]/face3/是嗎...你今晚怎麼沒來吃揚州炒飯？",
                "阿凱隨意扯了個謊。",
                "[阿凱]/face3/喔...我和朋友有約，去別的地方吃了。",
                "[梅蘭]/face0/這樣啊...真不錯，還是年輕人好！",
                "[阿凱]/face3/老闆妳也很年輕啊！",
                "[梅蘭]/face0/少來，老闆老闆的...都被你喊老囉！",
                "[阿凱]/face3/我是說真的嘛！咦？妳在等人喔？",
                "梅蘭臉上突然出現了遲疑的表情。",
                "[梅蘭]/face1/嗯...沒有...我一個人。",
                "[阿凱]/face3/那我可以坐下嗎？",
                "[梅蘭]/face0/不忙...嗯...我們去別的地方走走好嗎？",
                "", "", "[阿凱]/face3/嗯嗯，我們走吧！",
                "[梅蘭]/face3/哈！咱們今晚不醉不歸！"
                };
                break;
                case 5:
                branchLines = new String[]{
                "[梅蘭]/face2/...是誰？",
                "[阿凱]/face3/哈哈...是我啦！",
                "[梅蘭]/face2/又是你這臭小子？",
                "[阿凱]/face3/嗯啊！",
                "[梅蘭]/face2/...你現在是在跟蹤我嗎？",
                "[阿凱]/face4/哪有這種事...我又不是變態狂...",
                "[梅蘭]/face4/你不是嗎？", "[阿凱]/face1/我...",
                "[梅蘭]/face4/小夥子，送你一句話！省省吧！想追我？毛長齊了沒？",
                "[阿凱]/face1/......",
                "[梅蘭]/face4/我警告你不要再跟著我，不然以後在店裡看到你，我絕對轟你出去！",
                "[阿凱]/face4/我...",
                "[梅蘭]/face4/快滾吧！不要在這裡惹人嫌了！",
                "[阿凱]/face2/......"
                };
                break;
                // Branches 6 and 7 here hold 4 entries each, and branches 8 and 9 hold 13 each.
                // For example, loadBranch(2, 8) stores 13 entries.
                case 6:
                branchLines = new String[]{
                "[阿凱]/face3/哈，妳這問題太複雜了，我聽不懂啦！",
                "[梅蘭]/face1/唉呀...你果然只是個毛頭小子！",
                "[阿凱]/face3/哈！是嗎？",
                "[梅蘭]/face3/嗯哼...姊姊我先去忙啦，客人您慢用啊！"
                };
                break;
                case 7:
                branchLines = new String[]{
                "[阿凱]/face3/哇！姊姊今天怎麼啦？交男朋友了喔？",
                "[梅蘭]/face1/唉呀...你果然只是個毛頭小子！",
                "[阿凱]/face3/哈！是嗎？",
                "[梅蘭]/face3/嗯哼...姊姊我先去忙啦，客人您慢用啊！"
                };
                break;
                case 8:
                branchLines = new String[]{
                "[阿凱]/face3/所以...妳很相信緣分的必要嗎？",
                "[梅蘭]/face3/不錯嘛，看不出你這小子還挺有一套的！",
                "[阿凱]/face3/哈哈...沒什麼啦！",
                "[梅蘭]/face0/嗯哼，改天再跟你聊這些大人的問題，和你聊天挺有意思的！",
                "[阿凱]/face3/當然好呀！這是我的榮幸！",
                "[梅蘭]/face0/哈哈，小嘴兒還真甜呢！好啦，我先去忙啦！",
                "[阿凱]/face3/等等嘛，我還沒跟妳約什麼時候看電影呢！",
                "[梅蘭]/face0/...你確定...我和你有那個「緣份」嗎？",
                "[阿凱]/face3/妳不試試看怎麼知道？",
                "[梅蘭]/face3/哈哈哈！你這臭小子！敢調侃妳姊姊呀！",
                "[阿凱]/face3/不敢不敢...",
                "[梅蘭]/face3/哈！不跟你說啦，那桌在叫我了，就此拜別！",
                "[阿凱]/face3/嗯嗯！加油喔！"
                };
                break;
                case 9:
                branchLines = new String[]{
                "[阿凱]/face3/但如果妳不試試看，又怎麼知道妳和對方有沒有緣呢？",
                "[梅蘭]/face3/不錯嘛，看不出你這小子還挺有一套的！",
                "[阿凱]/face3/哈哈...沒什麼啦！",
                "[梅蘭]/face0/嗯哼，改天再跟你聊這些大人的問題，和你聊天挺有意思的！",
                "[阿凱]/face3/當然好呀！這是我的榮幸！",
                "[梅蘭]/face0/哈哈，小嘴兒還真甜呢！好啦，我先去忙啦！",
                "[阿凱]/face3/等等嘛，我還沒跟妳約什麼時候看電影呢！",
                "[梅蘭]/face0/...你確定...我和你有那個「緣份」嗎？",
                "[阿凱]/face3/妳不試試看怎麼知道？",
                "[梅蘭]/face3/哈哈哈！你這臭小子！敢調侃妳姊姊呀！",
                "[阿凱]/face3/不敢不敢...",
                "[梅蘭]/face3/哈！不跟你說啦，那桌在叫我了，就此拜別！",
                "[阿凱]/face3/嗯嗯！加油喔！"
            };
            break;
            }
            // Ends group 2. Without it, sceneId 2 would continue into group 3's inner switch and
            // the stored script would come from the wrong group.
            break;
            // Here branches 6 and 8 share everything after their first line, as do 7 and 9. This
            // is an odd-even pairing, unlike groups 1 and 2.
            case 3:
            switch(branchId){
                case 0:
                branchLines = new String[]{
                "阿凱很喜歡這間咖啡店的拿鐵，香醇濃郁，溫潤順口。",
                "但是他更喜歡店裡的女服務生，奈菜。",
                "[奈菜]/face4/厚！你又點拿鐵！",
                "[阿凱]/face3/妳們家拿鐵好喝呀！",
                "[奈菜]/face4/還妳們「家拿鐵」咧，你乾脆說我們「加拿大」好啦！",
                "[阿凱]/face2/哇靠！超冷的耶妳！哎喲...冷氣可以關小一點嗎？",
                "[奈菜]/face4/討厭！不理你了！",
                "奈菜裝出一副委屈的表情離開了，留下阿凱滿臉得意。",
                "西野奈菜，咖啡店的服務生，穿著女僕裝的她看來嬌小可人，是個典型的傲嬌美少女。每週五六日會到咖啡店上晚班，時間是晚上六點到十二點。",
                "趁著奈菜經過桌邊的時候，阿凱輕聲喚她。",
                "[阿凱]/face3/別生氣嘛，奈菜美眉！",
                "[奈菜]/face4/對不起，我還在工作！",
                "[阿凱]/face3/真的不理我啦？",
                "[奈菜]/face4/趕快喝你的「加拿大」咖啡吧！哼！",
                "[阿凱]/face3/好好好...我不吵妳...哈！"
                };
                break;
                case 1:
                branchLines = new String[]{
                "奈菜的家住在河岸附近，阿凱亦步亦趨地跟在後頭。",
                "[奈菜]/face4/呼！累了一整天...",
                "阿凱加快了跟蹤的速度，故意發出很大的腳步聲。",
                "[阿凱]/face3/奈菜美眉！",
                "奈菜應聲回頭。",
                "[奈菜]/face0/啊？怎麼會...",
                "[阿凱]/face3/真巧呀，妳怎麼在這裡？",
                "[奈菜]/face4/路又不是你家的，我愛走哪裡就走哪裡，你管得著嗎？",
                "", "",
                "[阿凱]/face3/好啦，別氣了啦！我陪妳走一段？",
                "[奈菜]/face4/妳吃飽撐著啊！",
                "[阿凱]/face3/對呀！散散步剛好！幫助消化！",
                "[奈菜]/face4/...真是說不過你！",
                "[阿凱]/face3/哈...還生我氣嗎？",
                "[奈菜]/face4/哼！",
                "[阿凱]/face3/別生氣嘛...我那是在跟妳開玩笑啦！",
                "[奈菜]/face4/我才不想理你咧！",
                "[阿凱]/face3/...妳怎麼會走這裡啊？",
                "[奈菜]/face4/我家住在這條河裡呀！不行嗎？",
                "[阿凱]/face3/哇，那妳什麼時候要跳河？我要拿手機拍下這歷史性的一刻！",
                "[奈菜]/face4/...跳你個頭！",
                "語畢，奈菜便加快腳步離去。",
                "阿凱一臉尷尬。",
                "[阿凱]/face2/啊啊...果然有夠傲嬌！"
                };
                break;
                case 2:
                branchLines = new String[]{
                "奈菜匆匆進了咖啡店，時間是晚上五點五十九分。",
                "站在遠處的阿凱笑了起來。",
                "[阿凱]/face3/還有一分鐘喔，快去打卡吧，奈菜美眉！",
                "三分鐘後，阿凱從容地走進咖啡店裡。",
                "[奈菜]/face4/歡迎光臨...啊！又是你！",
                "[阿凱]/face3/是呀，又是我！",
                "[奈菜]/face4/你這個時間不是要練球嗎？",
                "[阿凱]/face3/妳忘了今天禮拜六啊？我放假！哈！",
                "[奈菜]/face0/喔...這樣啊。",
                "[阿凱]/face3/哈哈...沒想到妳還滿關心我的嘛！",
                "[奈菜]/face4/...噁心！不理你了！",
                "奈菜轉身就走。",
                "[阿凱]/face4/喂喂喂...我是客人耶！",
                "[奈菜]/face4/那又怎樣？",
                "[阿凱]/face3/妳要幫我帶位呀！",
                "[奈菜]/face4/本店不招待討厭鬼！哼！",
                "[阿凱]/face3/哇！我要投訴妳！老闆老闆...",
                "[奈菜]/face4/...你想喝什麼？",
                "[阿凱]/face3/那還用說？當然是...",
                "[奈菜]/face4/「加拿大」咖啡一杯，用最滾燙的熱水做！",
                "奈菜邊說邊記下了筆記。",
                "[阿凱]/face1/嘖嘖...最毒婦人心耶！",
                "不久後，奈菜把咖啡送了過來。",
                "[奈菜]/face0/你的拿鐵，請慢用！",
                "[阿凱]/face3/嗯嗯...好香好香...",
                "[奈菜]/face3/既然你這麼愛喝拿鐵，那我問你，為什麼拿鐵要叫拿鐵？",
                "[阿凱]/face1/嘖嘖，妳這傢伙嘴巴可真利！",
                "[奈菜]/face0/是呀，小心別我被我砍傷啦！",
                "奈菜白了阿凱一眼，便逕自走開了。",
                "[阿凱]/face2/呼！有夠難搞！",
                "[阿凱]/face3/願聞其詳！",
                "[奈菜]/face3/嗯哼！「拿鐵」這兩個字，是從義大利文latte翻譯過來的，是牛奶的意思喔。",
                "[阿凱]/face3/哇，那義大利人如果想買牛奶的話要怎麼講？",
                "[奈菜]/face0/嗯...應該也是講latte吧！",
                "[阿凱]/face3/店員不會以為他要買咖啡嗎？",
                "[奈菜]/face4/我...我不知道啦！",
                "[阿凱]/face3/哈哈...看來妳這專家得再多讀點書喔！",
                "[奈菜]/face4/哼！我要去工作了！",
                "[阿凱]/face3/哈哈哈..."
                };
                break;
                case 3:
                branchLines = new String[]{
                "奈菜拖著疲憊的身子走進便利商店。",
                "尾隨在後的阿凱，也在默數三十秒後走了進去。",
                "奈菜站在飲料櫃前，想事情想得出神。",
                "阿凱故意不動聲色從背後伸出手來，越過她拿了瓶果菜汁。",
                "奈菜這才回過神來。",
                "[奈菜]/face4/呀啊！嚇我一跳！",
                "[阿凱]/face3/哈哈哈！妳睡著了喔？",
                "[奈菜]/face4/哪有啊？我是在挑飲料！",
                "[阿凱]/face3/是嗎？我看妳挑好久了耶！",
                "[奈菜]/face4/你才是咧，最近也太常遇到你了吧！哪有這麼巧的事情！我都快吐了！",
                "[阿凱]/face3/這世界上很多事情都是純屬巧合的呀！",
                "[奈菜]/face4/哼...我才不相信什麼巧合咧！",
                "[阿凱]/face3/喔？",
                "[奈菜]/face4/世界上根本就沒有巧合，有的只是因果！",
                "", "", "[阿凱]/face4/妳真那麼討厭我啊？",
                "[奈菜]/face0/你說咧？",
                "[阿凱]/face3/我覺得妳應該還滿喜歡我的！",
                "[奈菜]/face4/噁心！你少臭美了！",
                "[阿凱]/face3/哈！妳還是沒有否認呀！",
                "奈菜的臉突然紅了起來。",
                "[奈菜]/face4/...不理你了！我要回家了！",
                "[阿凱]/face3/路上小心喔！",
                "[奈菜]/face4/哼！再見！",
                "奈菜什麼都沒買就走出了便利商店。",
                "[阿凱]/face3/哈，她跟我說再見了耶！真不錯！"
                };
                break;
                case 4:
                branchLines = new String[]{
                "[奈菜]/face4/你的...拿、鐵！",
                "奈菜沒好氣地把咖啡放到桌上。",
                "[阿凱]/face3/喔！謝謝！",
                "[奈菜]/face4/...有夠老梗耶你！",
                "[阿凱]/face3/哈！老梗之所以為老梗就是因為好用呀！",
                "[奈菜]/face4/聽你在講！",
                "[阿凱]/face3/哈哈...那妳說我這麼愛來這間咖啡店，妳又剛好在這裡打工，是緣分還是巧合？",
                "[奈菜]/face4/唉呀！你還考我啊？",
                "[阿凱]/face3/妳不是專家嗎？不然換妳考我吧，隨便一題？",
                "[奈菜]/face5/...我只想問你，下禮拜六有沒有空...？",
                "[阿凱]/face3/...下禮拜六？妳不是要打工？",
                "[奈菜]/face4/我可以請假呀！傻瓜！",
                "[阿凱]/face3/妳都開口了，就算那天我爸要結婚，我也一定過來陪妳！",
                "[奈菜]/face4/最好是你爸爸那天要結婚！",
                "[阿凱]/face3/哈，所以那天我絕對有空啊！妳想去哪？",
                "[奈菜]/face5/陪我...去公園野餐好不好？我準備個便當...",
                "[阿凱]/face3/哇！妳不是專門幫人家端盤子的嗎？還會做菜呀？",
                "[奈菜]/face3/那當然囉！",
                "[阿凱]/face3/那妳會做菜我又剛好愛吃...這樣算是緣分還是巧合？",
                "[奈菜]/face4/討厭！我不理你了啦！",
                "[阿凱]/face3/哈哈哈..."
                };
                break;
                case 5:
                branchLines = new String[]{
                "[奈菜]/face2/果然是你！",
                "[阿凱]/face1/果然...？",
                "[奈菜]/face2/我早就覺得你不太對勁了，沒想到竟然是個變態跟蹤狂！",
                "[阿凱]/face1/妳不要亂講...我哪有在跟蹤妳？",
                "[奈菜]/face4/沒有嗎？你問問你自己吧！",
                "[阿凱]/face4/......",
                "[奈菜]/face4/不是我愛講...但你跟蹤技巧遜斃了，還被我抓包！",
                "[阿凱]/face1/妳...",
                "[奈菜]/face4/快滾吧你！不要再跟著我了！",
                "[阿凱]/face2/妳...",
                "[奈菜]/face4/不要碰我！變態變態變態！",
                "[阿凱]/face2/......"
                };
                break;
                // Branches 6 and 8 hold 6 entries each, and branches 7 and 9 hold 11 each. So
                // loadBranch(3, 7) stores 11 entries.
                case 6:
                branchLines = new String[]{
                "[阿凱]/face3/我怎麼知道？好喝就好！",
                "[奈菜]/face4/哼！慢慢喝吧你！燙死最好！",
                "[阿凱]/face1/嘖嘖，妳這傢伙嘴巴可真利！",
                "[奈菜]/face0/是呀，小心別我被我砍傷啦！",
                "奈菜白了阿凱一眼，便逕自走開了。",
                "[阿凱]/face2/呼！有夠難搞！"
                };
                break;
                case 7:
                branchLines = new String[]{
                "[阿凱]/face3/我還真的不知道耶，專家，快告訴我吧！",
                "[奈菜]/face0/嗯哼！算你有誠意，我就特地降低我的程度給你上一課。",
                "[阿凱]/face3/願聞其詳！",
                "[奈菜]/face3/嗯哼！「拿鐵」這兩個字，是從義大利文latte翻譯過來的，是牛奶的意思喔。",
                "[阿凱]/face3/哇，那義大利人如果想買牛奶的話要怎麼講？",
                "[奈菜]/face0/嗯...應該也是講latte吧！",
                "[阿凱]/face3/店員不會以為他要買咖啡嗎？",
                "[奈菜]/face4/我...我不知道啦！",
                "[阿凱]/face3/哈哈...看來妳這專家得再多讀點書喔！",
                "[奈菜]/face4/哼！我要去工作了！",
                "[阿凱]/face3/哈哈哈..."
                };
                break;
                case 8:
                branchLines = new String[]{
                "[阿凱]/face3/妳乾脆問我為什麼不叫「加拿大」咖啡算啦！",
                "[奈菜]/face4/哼！慢慢喝吧你！燙死最好！",
                "[阿凱]/face1/嘖嘖，妳這傢伙嘴巴可真利！",
                "[奈菜]/face0/是呀，小心別我被我砍傷啦！",
                "奈菜白了阿凱一眼，便逕自走開了。",
                "[阿凱]/face2/呼！有夠難搞！"
                };
                break;
                case 9:
                branchLines = new String[]{
                "[阿凱]/face3/嗯嗯...小的孤陋寡聞，請專家指教！",
                "[奈菜]/face0/嗯哼！算你有誠意，我就特地降低我的程度給你上一課。",
                "[阿凱]/face3/願聞其詳！",
                "[奈菜]/face3/嗯哼！「拿鐵」這兩個字，是從義大利文latte翻譯過來的，是牛奶的意思喔。",
                "[阿凱]/face3/哇，那義大利人如果想買牛奶的話要怎麼講？",
                "[奈菜]/face0/嗯...應該也是講latte吧！",
                "[阿凱]/face3/店員不會以為他要買咖啡嗎？",
                "[奈菜]/face4/我...我不知道啦！",
                "[阿凱]/face3/哈哈...看來妳這專家得再多讀點書喔！",
                "[奈菜]/face4/哼！我要去工作了！",
                "[阿凱]/face3/哈哈哈..."
            };
                break;
        }
            // Ends group 3, so sceneId 3 does not reach group 4 and replace the script just
            // stored.
            break;
            // This is the last group. Branches 6 and 8 share their tail, as do 7 and 9, the same
            // pairing as group 3.
            case 4:
            switch(branchId){
                case 0:
                branchLines = new String[]{
                "阿凱縱身一躍，一個漂亮的三分球輕鬆入袋。",
                "已經練了快兩小時了，隔壁球場的那個美眉卻連正眼都不給他一個。",
                "阿凱只知道她叫小愛，是個胸前雄偉的運動辣妹。",
                "九點整，球場準時熄燈，原本聚集著的人群漸漸散去。",
                "阿凱收拾了一下，抬起頭，看見小愛往出口方向走去。",
                "[阿凱]/face1/糟糕！她走了！",
                "阿凱連忙跟上。"
                };
                break;
                case 1:
                branchLines = new String[]{
                "小愛從商店走出來，手裡拿著運動飲料。",
                "阿凱走上前去，決定主動開口。",
                "[阿凱]/face3/同學妳好！",
                "[小愛]/face4/...你是？",
                "[阿凱]/face3/我是剛剛跟妳一起打球的...",
                "[小愛]/face4/...我跟你一起打球？",
                "[阿凱]/face3/哈！其實我在隔壁場啦！",
                "[小愛]/face0/喔！我記得你！",
                "[阿凱]/face3/妳記得我？",
                "[小愛]/face3/你就是那個...把我平常練習的籃框給佔走的傢伙嘛！",
                "[阿凱]/face3/...有這種事？",
                "[小愛]/face3/是呀！", "", "",
                "[阿凱]/face3/哈哈！我就知道！對了...還不知道妳叫什麼名字？",
                "[小愛]/face4/喔？你怎不先自我介紹呢？",
                "[阿凱]/face3/對耶！我叫阿凱，凱迪拉克的凱。妳呢？",
                "[小愛]/face0/我是高瀨愛！",
                "[阿凱]/face3/小愛啊...好可愛的名字。",
                "[小愛]/face0/...你這人倒挺隨便的嘛！",
                "[阿凱]/face3/哈！妳也可以叫我阿凱呀！",
                "[小愛]/face4/不然呢？總不能真的叫你「凱迪拉克」吧？",
                "[阿凱]/face3/哈哈哈！很高興認識妳喔！",
                "[小愛]/face0/我也是！",
                "小愛大方地伸出手，和阿凱握了握。"
                };
                break;
                case 2:
                branchLines = new String[]{
                "阿凱跟著小愛來到了球場，並刻意落後幾分鐘進場，繞路經過小愛練習的場地。",
                "[小愛]/face0/嗨！阿凱！",
                "[阿凱]/face3/嗨！又遇見妳啦！",
                "[小愛]/face0/是呀，真巧！",
                "[阿凱]/face3/妳一個人嗎？要不要一起玩？",
                "[小愛]/face3/嗯嗯，好呀！",
                "阿凱和小愛一起練習投籃。",
                "[阿凱]/face3/不錯喔，接下來換我防守！",
                "[小愛]/face3/哈！你也很厲害呀！",
                "兩人交換了攻守位子。",
                "你來我往了一陣子，阿凱突然沒頭沒腦地開口。",
                "[阿凱]/face3/說真的，妳怎麼會喜歡籃球啊？",
                "小愛側頭想了一下。",
                "[小愛]/face0/嗯...應該是緣分吧？",
                "阿凱沒想到會聽到這樣的回答，驚訝地張大了嘴。",
                "[阿凱]/face3/緣分？", "[小愛]/face0/是呀！",
                "[阿凱]/face3/此話怎講？",
                "[小愛]/face0/我以前的男朋友，跟你一樣，是籃球隊的。",
                "", "", "[阿凱]/face3/籃球是很好的運動呀，很不錯！",
                "[小愛]/face0/是啊，你看你長這麼高，像大樹一樣！）",
                "[阿凱]/face3/妳也很不錯呀，活像個model！",
                "[小愛]/face0/哪有我這麼大隻的model？",
                "[阿凱]/face3/我眼前就有一個呀！",
                "[小愛]/face3/哈哈哈...你還真會逗人開心！",
                "[阿凱]/face3/跟妳一起練球有趣多了！",
                "[小愛]/face3/我也這麼覺得！",
                "[阿凱]/face3/是喔！妳生氣了？",
                "[小愛]/face4/沒有呀，都過去的事了，哪有什麼好生氣？",
                "但小愛的臉上明顯不悅。",
                "[阿凱]/face4/喔喔...",
                "[小愛]/face4/我還是想一個人練習投籃，抱歉啦！",
                "[阿凱]/face4/嗯嗯...沒關係。",
                "小愛頭也不回地走開了。"
                };
                break;
                case 3:
                branchLines = new String[]{
                "到球場練習前，小愛進了商店買飲料。",
                "阿凱在店外等著。",
                "[阿凱]/face3/這樣也好，省得我一直跟在後頭躲躲藏藏的。",
                "「叮咚！」自動門開了，小愛走了出來。",
                "[阿凱]/face3/啊！小愛！",
                "[小愛]/face0/啊，是你啊。",
                "[阿凱]/face3/又遇到妳囉！",
                "[小愛]/face0/真的耶，好巧！",
                "[阿凱]/face3/妳都喝運動飲料啊？",
                "[小愛]/face0/是呀，你呢？",
                "[阿凱]/face3/我都是等渴了再到販賣機隨便買。",
                "[小愛]/face1/喔喔...",
                "[阿凱]/face4/妳怎麼了，心情不太好？",
                "[小愛]/face1/嗯...沒什麼啦。", "", "",
                "[阿凱]/face3/哈哈哈！妳真可愛耶！",
                "[小愛]/face4/...哪有什麼好笑的？",
                "[阿凱]/face3/沒事啦，我們快去練習吧！",
                "[小愛]/face0/...嗯嗯！"
                };
                break;
                case 4:
                branchLines = new String[]{
                "阿凱和小愛並肩離開球場。",
                "[阿凱]/face3/謝謝妳陪我練習！",
                "[小愛]/face5/不不不...是你陪我...",
                "阿凱注意到小愛臉紅了。",
                "[阿凱]/face3/還在想妳前男友？",
                "[小愛]/face5/哪...哪有啊！",
                "[阿凱]/face3/妳那個男朋友...一定是戴眼鏡吧？",
                "[小愛]/face2/咦？你怎麼知道？",
                "[阿凱]/face3/...他上場前一定都把眼鏡拿下來吧？",
                "[小愛]/face2/對耶！你認識他喔？",
                "[阿凱]/face3/我怎麼可能認識？我是在說，他真是個睜眼瞎子！",
                "[小愛]/face2/啊？",
                "[阿凱]/face3/妳打籃球的樣子簡直可愛斃了！他如果看得清楚，就絕對不會離開妳！",
                "[小愛]/face5/你...",
                "[阿凱]/face3/當然啦，妳不上場也一樣可愛呢！小愛，妳超可愛的！",
                "[小愛]/face5/你...你沒事講這些幹嘛啦！",
                "[阿凱]/face3/我說的都是真心話呀！怎麼樣？明天我們別打球了，去逛街吧？",
                "[小愛]/face5/喔...這樣好嗎？",
                "[阿凱]/face1/妳不去才不好！",
                "[小愛]/face3/那...我要吃冰淇淋喔！",
                "[阿凱]/face3/沒問題！我們點大份的！",
                "[小愛]/face3/哈哈哈..."
                };
                break;
                case 5:
                branchLines = new String[]{
                "[小愛]/face2/是誰？",
                "[阿凱]/face4/喔...對不起...是我啦...",
                "[小愛]/face2/...請你不要一直跟著我！",
                "[阿凱]/face3/我？哈哈哈...我哪有跟著妳？",
                "[小愛]/face4/你演得很爛！請你住手！",
                "[阿凱]/face4/我只是...",
                "[小愛]/face2/你這樣只會讓我更討厭你！變態狂！",
                "[阿凱]/face2/我...",
                "[小愛]/face2/你不要再跟過來喔！不然我現在就打電話報警！",
                "[阿凱]/face2/......"
                };
                break;
                // Branches 6 and 8 hold 10 entries each, and branches 7 and 9 hold 9 each. So
                // loadBranch(4, 9) stores 9 entries.
                case 6:
                branchLines = new String[]{
                "[阿凱]/face3/真的嗎？也太巧了吧！）",
                "[小愛]/face1/對啊，好久以前囉！最後他走了，我卻愛上了籃球。",
                "[阿凱]/face3/籃球是很好的運動呀，很不錯！",
                "[小愛]/face0/是啊，你看你長這麼高，像大樹一樣！）",
                "[阿凱]/face3/妳也很不錯呀，活像個model！",
                "[小愛]/face0/哪有我這麼大隻的model？",
                "[阿凱]/face3/我眼前就有一個呀！",
                "[小愛]/face3/哈哈哈...你還真會逗人開心！",
                "[阿凱]/face3/跟妳一起練球有趣多了！",
                "[小愛]/face3/我也這麼覺得！"
                };
                break;
                case 7:
                branchLines = new String[]{
                "[阿凱]/face3/是喔！妳被他甩了嗎？",
                "[小愛]/face4/B、D...你當我沒說吧！",
                "[阿凱]/face3/是喔！妳生氣了？",
                "[小愛]/face4/沒有呀，都過去的事了，哪有什麼好生氣？",
                "但小愛的臉上明顯不悅。",
                "[阿凱]/face4/喔喔...",
                "[小愛]/face4/我還是想一個人練習投籃，抱歉啦！",
                "[阿凱]/face4/嗯嗯...沒關係。",
                "小愛頭也不回地走開了。"
                };
                break;
                case 8:
                branchLines = new String[]{
                "[阿凱]/face3/哇！所以妳以前都會陪他一起練球囉？",
                "[小愛]/face1/對啊，好久以前囉！最後他走了，我卻愛上了籃球。",
                "[阿凱]/face3/籃球是很好的運動呀，很不錯！",
                "[小愛]/face0/是啊，你看你長這麼高，像大樹一樣！）",
                "[阿凱]/face3/妳也很不錯呀，活像個model！",
                "[小愛]/face0/哪有我這麼大隻的model？",
                "[阿凱]/face3/我眼前就有一個呀！",
                "[小愛]/face3/哈哈哈...你還真會逗人開心！",
                "[阿凱]/face3/跟妳一起練球有趣多了！",
                "[小愛]/face3/我也這麼覺得！"
                };
                break;
                case 9:
                branchLines = new String[]{
                "[阿凱]/face3/真的假的？他一定沒有我帥！",
                "[小愛]/face4/B、D...你當我沒說吧！",
                "[阿凱]/face3/是喔！妳生氣了？",
                "[小愛]/face4/沒有呀，都過去的事了，哪有什麼好生氣？",
                "但小愛的臉上明顯不悅。",
                "[阿凱]/face4/喔喔...",
                "[小愛]/face4/我還是想一個人練習投籃，抱歉啦！",
                "[阿凱]/face4/嗯嗯...沒關係。",
                "小愛頭也不回地走開了。"
            };
            break;
        }
        // This is the final outer break. A sceneId above 4 matches no case, so branchLines stays
        // null from the earlier assignment.
        break;
    }
    }

    /**
     * Picks one of two scripts per group. A true value selects the first array and false selects
     * the array in the else arm. Only sceneIds 0 to 3 are handled, and any other leaves
     * choiceLines null. Unlike the other two loaders, this one clears its field without requesting
     * garbage collection. Example: loadChoice(2, false) stores the ten-entry array from the else
     * arm of case 2.
     */
    public static void loadChoice(int sceneId, boolean choice) {
        // Choice dialogue
        choiceLines = null;

        // Groups here run from 0 to 3, while loadBranch's run from 1 to 4. There is no default
        // case, so an unmatched id falls through with the field still null.
        switch(sceneId){
            case 0:
            // Both arms assign choiceLines, so any sceneId from 0 to 3 leaves the field non-null
            // whatever the boolean is.
            if(choice){
                // The true arm of scene 0 holds 11 entries and the false arm holds 12. So
                // loadChoice(0, true).length is 11 and loadChoice(0, false).length is 12.
                choiceLines = new String[]{
                "[樹梨]/face0/歡迎光臨！", "[阿凱]/face3/嗨！又是我！",
                "[樹梨]/face0/哈哈！又是你！今天還是可樂嗎？",
                "[阿凱]/face3/當然！來，麻煩妳結帳。",
                "[樹梨]/face0/哈，收您20元。", "[阿凱]/face3/謝謝妳！",
                "[樹梨]/face5/嗯...這個給你！",
                "樹梨的手上除了零錢和發票，還多了一封...情書？",
                "[阿凱]/face3/...這是？",
                "[樹梨]/face5/你帶回去看啦！討厭！",
                "[阿凱]/face3/喔喔喔...哈哈哈！"
                };
            }else{
                choiceLines = new String[]{
                "[樹梨]/face0/歡迎光臨！", "[阿凱]/face3/嗨！又是我！",
                "[樹梨]/face4/喔。", "[阿凱]/face4/妳怎麼啦？心情不好？",
                "[樹梨]/face4/沒有呀。", "[阿凱]/face4/妳今天怪怪的耶！",
                "[樹梨]/face4/哪有啊？", "[阿凱]/face4/是喔...",
                "[樹梨]/face4/對了，今天可樂缺貨喔！",
                "[阿凱]/face4/怎麼...",
                "[樹梨]/face0/貨車出了點問題，你可能要多跑幾家囉！",
                "[阿凱]/face4/......"
                };
            }
                // Sits after the if-else, so it runs for both arms. Without it, scene 0 would fall
                // into case 1 and replace the chosen script with one of that group's.
                break;
            // Same pattern: true selects the first array and false the second, and both are
            // followed by the shared break.
            case 1:
            if(choice){
                choiceLines = new String[]{
                "梅蘭走近桌邊，送上一籠叉燒包。",
                "[梅蘭]/face0/唉呀，你這小子今天不吃揚州炒飯啦？",
                "[阿凱]/face3/就像妳說的，不試試看怎麼知道？",
                "[梅蘭]/face0/哈哈哈！你哪時候變得這麼聽話了？",
                "[阿凱]/face3/只要妳開口，除了要我去死，做什麼都願意！",
                "[梅蘭]/face4/呸呸呸...臭小子別亂講話！",
                "[阿凱]/face3/哈哈哈...",
                "[梅蘭]/face0/那今晚打烊後陪我去看場午夜電影，你說好不好？",
                "[阿凱]/face3/求之不得！我的榮幸！",
                "阿凱立刻跳起來，紳士般親吻梅蘭的手背。",
                "[梅蘭]/face3/喔呵呵..."
                };
            }else{
                choiceLines = new String[]{
                "[阿凱]老闆！老樣子，一盤揚州炒飯！",
                "梅蘭站在桌邊一邊筆記，一邊開口問道。",
                "[梅蘭]/face0/又吃揚州炒飯？吃不膩呀？",
                "[阿凱]/face3/妳這老豆腐我也吃不膩呀！哈哈！",
                "[梅蘭]/face4/貧嘴！",
                "[阿凱]/face3/怎麼樣？下班去看場電影吧？",
                "[梅蘭]/face4/我下班都幾點啦？不去不去...",
                "[阿凱]/face3/還有午夜場呀！（男生樂.jpg）",
                "[梅蘭]/face4/臭小子，老實跟你說吧！姊姊我呢，只對成熟的男人有興趣！你？得了吧！",
                "[阿凱]/face4/......",
                "[梅蘭]/face4/毛都沒長齊就想出來釣馬子，還嫩得很哪！",
                "[阿凱]/face2/......"
                };
            }
                // Prevents scene 1 from continuing into case 2 and overwriting choiceLines.
                break;
            // The true arm holds 14 entries and the false arm holds 10. Callers should use the
            // array's length rather than assume a fixed size.
            case 2:
            if(choice){
                choiceLines = new String[]{
                "奈菜端了咖啡走向阿凱桌邊。",
                "[奈菜]/face4/這是你的...咖啡歐蕾...？",
                "[阿凱]/face3/喔！謝謝妳！",
                "[奈菜]/face0/怎麼今天不喝拿鐵啦你？",
                "[阿凱]/face3/妳不是嫌我老梗？",
                "[奈菜]/face0/不錯嘛，浪子回頭囉！",
                "[阿凱]/face3/當然囉！（男生樂.jpg）",
                "[奈菜]/face0/那你知道咖啡歐蕾的「歐蕾」是什麼意思嗎？",
                "[阿凱]/face3/哇！專家又出招啦？",
                "[奈菜]/face4/你知不知道嘛？",
                "[阿凱]/face3/我怎麼可能會知道，但我猜絕對不是化妝品！",
                "[奈菜]/face0/嘻嘻...下班後陪我回家，我就告訴你！",
                "[阿凱]/face3/喔喔...我絕對洗耳恭聽！",
                "[奈菜]/face3/算你識相！哈！"
                };
            }else{
                choiceLines = new String[]{
                "[奈菜]/face4/客人喝點什麼？",
                "[阿凱]/face3/哇，妳臉怎麼這麼臭啊，對不起我忘了，我欠妳幾百萬？ ",
                "[奈菜]/face4/不好笑！",
                "[阿凱]/face3/喔！那我一樣，喝拿...",
                "[奈菜]/face4/拿鐵賣完囉！",
                "[阿凱]/face1/怎麼可能！",
                "[奈菜]/face4/別人要喝沒問題，但如果是你點，我們就不賣！",
                "[阿凱]/face1/妳...",
                "[奈菜]/face4/快一點好不好？我還有工作要忙！",
                "[阿凱]/face1/......"
                };
            }
                // Prevents scene 2 from continuing into case 3.
                break;
            // This is the last handled scene. Its true arm holds 12 entries and its false arm
            // holds 13.
            case 3:
            if(choice){
                choiceLines = new String[]{
                "阿凱和小愛練習投籃。",
                "[阿凱]/face3/Nice shot！", "[小愛]/face0/承讓承讓...",
                "[阿凱]/face3/妳真的很厲害呢！怎麼不考慮當國手？",
                "[小愛]/face0/你在取笑我啊？",
                "[阿凱]/face3/哪有！我說真的啊！",
                "[小愛]/face0/哈...你比我男朋有體貼多囉！",
                "[阿凱]/face3/當然，我又沒近視眼！",
                "[小愛]/face5/哈哈哈...以後...你可以常陪我練球嗎？",
                "[阿凱]/face3/當然好啊！",
                "[小愛]/face3/一言為定喔！",
                "[阿凱]/face3/嗯！"
                };
            }else{
                choiceLines = new String[]{
                "阿凱尾隨著小愛來到球場，並假裝不期而遇。",
                "[阿凱]/face3/小愛！",
                "[小愛]/face0/啊，是你啊！",
                "[阿凱]/face3/是呀，一起練球嗎？",
                "[小愛]/face0/喔，我今天約了人了，他等等就過來。",
                "[阿凱]/face3/是喔，我們三個人玩鬥牛啊！",
                "[小愛]/face1/...不太好吧！他是我前男友耶！",
                "[阿凱]/face4/啊？怎麼...",
                "小愛的臉突然紅了起來。",
                "[小愛]/face5/是啊...說來話長啦！",
                "[阿凱]/face4/是喔...",
                "[小愛]/face5/嗯嗯...那我先過去囉，拜拜！",
                "[阿凱]/face2/......"
                };
            }
            // Nothing follows this case, so the break changes no behaviour. It keeps the layout
            // consistent if more cases are added below.
            break;
        }
    }

}
